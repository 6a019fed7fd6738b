// Stand-in for the host platform's search of the references to an element: the references made in the scope's trees
// that resolve to it.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.util.Query

object ReferencesSearch {
  /** A reference found, with the element that makes it. */
  private class Found(private val reference: PsiReference, override val element: PsiElement) : PsiReference by reference

  /**
   * [ignoreAccessScope] has no effect here.
   */
  @JvmStatic
  fun search(element: PsiElement, scope: SearchScope, ignoreAccessScope: Boolean): Query<PsiReference> = search(element, scope)

  /** The references to [element] in the files of [scope] that the project's PSI manager holds, or in a local scope's elements. */
  @JvmStatic
  fun search(element: PsiElement, scope: SearchScope): Query<PsiReference> = Query {
    when (scope) {
      is LocalSearchScope -> scope.scope.flatMap { walk(it, element).toList() }
      is GlobalSearchScope -> PsiManager.getInstance(element.project).files.filter { scope.contains(it.virtualFile) }.flatMap { walk(it, element).toList() }
      else -> emptyList()
    }
  }

  /**
   * Resolves every reference in each tree, unindexed.
   */
  private fun walk(node: PsiElement, element: PsiElement): Sequence<PsiReference> =
    node.references.asSequence().filter { it.resolve() == element }.map { Found(it, node) } + node.children.asSequence().flatMap { walk(it, element) }
}
