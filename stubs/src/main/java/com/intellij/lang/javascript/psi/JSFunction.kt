// Stand-in for the JavaScript plugin's PSI of a function (declaration or expression).
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSFunction : JSElement {
  /** A getter, `get name() {...}`. */
  val isGetProperty: Boolean get() = false
  val parameters: Array<JSParameterListElement> get() = emptyArray()
}
