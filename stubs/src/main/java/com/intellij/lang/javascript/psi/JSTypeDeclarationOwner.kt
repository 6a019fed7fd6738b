// Stand-in for the JavaScript plugin's PSI of an element that may carry a written type, `a: T`.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSTypeDeclarationOwner : JSElement {
  /** The written type; null where none is. */
  val typeElement: PsiElement? get() = null
}
