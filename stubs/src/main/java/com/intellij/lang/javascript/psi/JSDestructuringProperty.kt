// Stand-in for the JavaScript plugin's PSI of a property of a destructuring pattern.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSDestructuringProperty : PsiElement {
  /** A rest element, `...rest`. */
  val isRest: Boolean get() = text.startsWith("...")
  /** The property taken, `a` of `{a: b}`. */
  val name: String? get() = text.substringBefore(':').trim().ifEmpty { null }
}
