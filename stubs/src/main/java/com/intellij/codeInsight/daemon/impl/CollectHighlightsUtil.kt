// Stand-in for the host platform's highlighting helper: the element that encloses a range of a tree.
package com.intellij.codeInsight.daemon.impl

import com.intellij.psi.PsiElement

object CollectHighlightsUtil {
  /** The innermost element under [root] that holds both the first and the last character of the range. */
  @JvmStatic
  fun findCommonParent(root: PsiElement, startOffset: Int, endOffset: Int): PsiElement? {
    val first = leafAt(root, startOffset) ?: return null
    val last = leafAt(root, maxOf(startOffset, endOffset - 1)) ?: return null
    val firstChain = generateSequence(first) { it.parent }.toList()
    return generateSequence(last) { it.parent }.firstOrNull { it in firstChain }
  }

  private fun leafAt(element: PsiElement, offset: Int): PsiElement? {
    if (offset < element.textRange.startOffset || offset >= element.textRange.endOffset) return null
    return element.children.firstNotNullOfOrNull { leafAt(it, offset) } ?: element
  }
}
