// Stand-in for the JavaScript plugin's function or function signature: its parameters and return type.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSFunctionItem : PsiElement {
  val parameters: Array<JSParameterListElement> get() = emptyArray()
  /** A getter, `get name() {...}`. */
  val isGetProperty: Boolean get() = false
}
