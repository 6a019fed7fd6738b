// Stand-in for the JavaScript plugin's PSI of an element that refers to declarations by a name: its own reference.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference

interface JSPsiReferenceElement : PsiElement, PsiPolyVariantReference {
  override val element: PsiElement get() = this
  override fun resolve(): PsiElement? = multiResolve(false).firstOrNull()?.element
  val referenceName: String?
  val referenceNameElement: PsiElement?
}
