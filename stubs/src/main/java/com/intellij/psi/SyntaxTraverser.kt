// Stand-in for the host platform's tree traverser: the elements of a tree, parents before their children, skipping
// the subtrees of the elements it is told to ignore (never the root's).
package com.intellij.psi

import com.intellij.openapi.util.TextRange
import com.intellij.util.containers.JBIterable

class SyntaxTraverser private constructor(
  private val root: PsiElement?, private val range: TextRange?, private val ignored: (PsiElement) -> Boolean,
) : Iterable<PsiElement> {
  /** Only the elements whose text meets [range], and their subtrees that meet it. */
  fun onRange(range: TextRange): SyntaxTraverser = SyntaxTraverser(root, range, ignored)

  fun forceIgnore(condition: (PsiElement) -> Boolean): SyntaxTraverser = SyntaxTraverser(root, range) { ignored(it) || condition(it) }

  /** The children of [element]. */
  fun children(element: PsiElement): JBIterable<PsiElement> = JBIterable(element.children.asSequence())

  fun <T> filter(type: Class<T>): JBIterable<T> = JBIterable(asSequence()).filter(type)

  override fun iterator(): Iterator<PsiElement> = sequence {
    suspend fun SequenceScope<PsiElement>.walk(element: PsiElement) {
      if (range != null && !element.textRange.intersects(range)) return
      yield(element)
      for (child in element.children) if (!ignored(child)) walk(child)
    }
    root?.let { walk(it) }
  }.iterator()

  companion object {
    @JvmStatic
    fun psiTraverser(root: PsiElement?): SyntaxTraverser = SyntaxTraverser(root, null) { false }

    @JvmStatic
    fun psiTraverser(): SyntaxTraverser = psiTraverser(null)
  }
}
