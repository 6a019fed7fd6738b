// Stand-in for the JavaScript plugin's PSI of a reference by name, with the expression it is qualified by.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.PsiElementBase

interface JSReferenceExpression : JSQualifiedExpression, JSReferenceItem, PsiPolyVariantReference, JSPsiReferenceElement {
  override val qualifier: JSExpression? get() = null
  /** What the name may refer to. */
  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
    references.mapNotNull { reference -> reference.resolve()?.let { object : ResolveResult { override val element: PsiElement get() = it } } }.toTypedArray()
  /** The name referred to: the text after the qualifier's dot. */
  override val referenceName: String? get() = text.substringAfterLast('.')
  /** Writes [newElementName] in place of the name. */
  override fun handleElementRename(newElementName: String): PsiElement {
    referenceNameElement?.replace(PsiElementBase(newElementName))
    return this
  }
  /** The child that holds the name; null when the expression is the bare name. */
  override val referenceNameElement: PsiElement? get() = children.lastOrNull { it.text == referenceName }
}
