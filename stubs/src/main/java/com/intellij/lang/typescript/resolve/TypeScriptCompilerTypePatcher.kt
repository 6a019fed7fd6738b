// Stand-in for the TypeScript plugin's extension point that adjusts a type the TypeScript service gives (null rejects it).
package com.intellij.lang.typescript.resolve

import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface TypeScriptCompilerTypePatcher {
  fun adjustTypeFromServer(type: JSType, element: PsiElement): JSType?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<TypeScriptCompilerTypePatcher>("JavaScript.tsCompilerTypePatcher")
  }
}
