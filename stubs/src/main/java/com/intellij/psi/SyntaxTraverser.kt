// Stand-in for the host platform's tree traverser: the elements of a tree, parents before their children.
package com.intellij.psi

import com.intellij.openapi.util.TextRange

class SyntaxTraverser private constructor(private val root: PsiElement?, private val range: TextRange?) : Iterable<PsiElement> {
  /** Only the elements whose text meets [range], and their subtrees that meet it. */
  fun onRange(range: TextRange): SyntaxTraverser = SyntaxTraverser(root, range)

  override fun iterator(): Iterator<PsiElement> = sequence {
    suspend fun SequenceScope<PsiElement>.walk(element: PsiElement) {
      if (range != null && !element.textRange.intersects(range)) return
      yield(element)
      for (child in element.children) walk(child)
    }
    root?.let { walk(it) }
  }.iterator()

  companion object {
    @JvmStatic
    fun psiTraverser(root: PsiElement?): SyntaxTraverser = SyntaxTraverser(root, null)
  }
}
