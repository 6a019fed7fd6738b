// Stand-in for the JavaScript plugin's JSX namespace of a place: what the JSX implementation applicable there tells.
package com.intellij.lang.typescript.imports

import com.intellij.lang.javascript.config.JSXNamespaceInfo
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.psi.PsiElement

object JSXNamespaceProvider {
  @JvmStatic
  fun getDefaultNamespace(element: PsiElement): JSXNamespaceInfo =
    JSXImplementation.forElement(element)?.calcNamespaceInfo(element) ?: JSXNamespaceInfo(null, null)
}
