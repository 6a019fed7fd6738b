// Stand-in for the JavaScript plugin's PSI of a named element.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSNamedElement : JSElement {
  override val name: String?
  fun getNameIdentifier(): PsiElement?
}
