// Stand-in for the host platform's search of the references to an element: the references made in the scope's trees
// that resolve to it.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.LocalSearchScope
import com.intellij.util.Query

object ReferencesSearch {
  /** A reference found, with the element that makes it. */
  private class Found(private val reference: PsiReference, override val element: PsiElement) : PsiReference by reference

  @JvmStatic
  fun search(element: PsiElement, scope: LocalSearchScope, ignoreAccessScope: Boolean): Query<PsiReference> = Query {
    fun walk(node: PsiElement): Sequence<PsiReference> =
      node.references.asSequence().filter { it.resolve() == element }.map { Found(it, node) } + node.children.asSequence().flatMap { walk(it) }
    scope.scope.flatMap { walk(it).toList() }
  }
}
