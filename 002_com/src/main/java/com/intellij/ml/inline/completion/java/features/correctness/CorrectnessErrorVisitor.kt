package com.intellij.ml.inline.completion.java.features.correctness

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiRecursiveElementVisitor

/**
 * Runs highlighting on the checked element and on elements that start before the end of the changed range.
 */
internal class CorrectnessErrorVisitor(
  private val item: CheckItem,
  private val currentChangedRange: TextRange,
  private val problemHolder: CorrectnessErrorHighlightHolder,
  private val highlightingVisitor: CorrectnessHighlightVisitor,
) : PsiRecursiveElementVisitor() {
  override fun visitElement(element: PsiElement) {
    // Children are visited before the element itself, so nested elements are highlighted first.
    super.visitElement(element)
    // Elements starting after the changed range are skipped, except the checked element, which is
    // always highlighted.
    if (element != item.element && element.textRange.startOffset > currentChangedRange.endOffset) return

    problemHolder.updateCurrent(CheckItem(element, item.recursive))
    // Once the holder reports the problems can no longer be fixed, highlighting of further
    // elements stops.
    if (!problemHolder.canBeFixed()) return

    element.resolveScope // computed before highlighting, result unused

    highlightingVisitor.visit(element)
  }
}
