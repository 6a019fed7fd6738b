// Stand-in for the JavaScript plugin's PSI of a property of a destructuring pattern.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSDestructuringProperty : PsiElement {
  /** A rest element, `...rest`. */
  val isRest: Boolean get() = text.startsWith("...")
}
