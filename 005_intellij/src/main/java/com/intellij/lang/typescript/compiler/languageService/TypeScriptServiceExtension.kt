package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** What other plugins add to the TypeScript service: files that configure it (saved before it is asked). */
interface TypeScriptServiceExtension {
  fun isConfigFile(file: PsiFile, context: PsiElement): Boolean

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<TypeScriptServiceExtension>("JavaScript.TypeScript.serviceExtension")
  }
}
