package com.intellij.ml.llm.sql.completion.cloud.context

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/** What the context collector queues: a reference still to resolve, or an element to insert. */
sealed interface QueueElement {
  /**
   * Data classes, so equality follows the wrapped reference or element.
   */
  data class RefQueueElement(val ref: PsiReference) : QueueElement
  data class PsiQueueElement(val element: PsiElement) : QueueElement
}
