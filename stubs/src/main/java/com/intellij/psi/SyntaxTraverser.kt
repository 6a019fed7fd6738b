// Stand-in for the host platform's traverser of a PSI tree: the elements under a root, parents first, skipping the
// subtrees of the elements it is told to ignore (never the root's).
package com.intellij.psi

import com.intellij.util.containers.JBIterable

class SyntaxTraverser private constructor(private val root: PsiElement, private val ignored: (PsiElement) -> Boolean) {
  fun forceIgnore(condition: (PsiElement) -> Boolean): SyntaxTraverser = SyntaxTraverser(root) { ignored(it) || condition(it) }

  fun <T> filter(type: Class<T>): JBIterable<T> = JBIterable(walk(root)).filter(type)

  private fun walk(element: PsiElement): Sequence<PsiElement> = sequence {
    yield(element)
    for (child in element.children) if (!ignored(child)) yieldAll(walk(child))
  }

  companion object {
    @JvmStatic fun psiTraverser(root: PsiElement): SyntaxTraverser = SyntaxTraverser(root) { false }
  }
}
