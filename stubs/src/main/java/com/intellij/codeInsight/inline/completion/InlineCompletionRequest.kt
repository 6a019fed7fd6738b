// Stand-in for the host platform's inline-completion request: the event, the file and editor, and the caret range.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiFile
import java.util.concurrent.atomic.AtomicLong

class InlineCompletionRequest(
  val event: InlineCompletionEvent,
  val file: PsiFile,
  val editor: Editor,
  val document: Document,
  val startOffset: Int,
  val endOffset: Int,
) : UserDataHolderBase() {
  /** Numbers the requests of this run in the order they were made. */
  val requestId: Long = ids.incrementAndGet()

  private companion object {
    val ids = AtomicLong()
  }
}
