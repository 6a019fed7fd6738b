// Stand-in for the host platform's inline-completion events: what made the editor ask its providers for a suggestion.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

sealed interface InlineCompletionEvent {
  val editor: Editor
  /** The file shown in the editor, which the editor stand-in keeps with the event. */
  val file: PsiFile

  /** The request the host makes of this event: the caret of the editor in its file; null if the editor has no caret offset. */
  fun toRequest(): InlineCompletionRequest? {
    val offset = editor.caretModel.offset
    return InlineCompletionRequest(this, file, editor, editor.document, offset, offset)
  }

  /** The user asked for a suggestion by the action. */
  class DirectCall(override val editor: Editor, override val file: PsiFile) : InlineCompletionEvent

  /** The user typed into the document. */
  class DocumentChange(val typing: TypingEvent, override val editor: Editor, override val file: PsiFile) : InlineCompletionEvent

  /** The selected item of the completion popup changed. */
  class LookupChange(override val editor: Editor, override val file: PsiFile) : InlineCompletionEvent

  /** A shown suggestion was inserted. */
  class SuggestionInserted(override val editor: Editor, override val file: PsiFile) : InlineCompletionEvent
}
