package com.intellij.lang.javascript.ecmascript6

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

/** Who checks a TypeScript file for errors: the first registered provider available for the file. */
abstract class TypeScriptAnnotatorCheckerProvider {
  abstract fun isAvailable(file: PsiFile): Boolean

  companion object {
    val EP_NAME: ExtensionPointName<TypeScriptAnnotatorCheckerProvider> = ExtensionPointName("JavaScript.TypeScript.annotatorCheckerProvider")

    @JvmStatic
    fun getCheckerProvider(file: PsiFile): TypeScriptAnnotatorCheckerProvider? = EP_NAME.findFirstSafe { it.isAvailable(file) }
  }
}
