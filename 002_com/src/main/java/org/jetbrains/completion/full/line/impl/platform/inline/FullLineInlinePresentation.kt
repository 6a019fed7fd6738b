package org.jetbrains.completion.full.line.impl.platform.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInsertHandler
import com.intellij.ml.inline.completion.impl.inline.MLCompletionSuggestionUpdateManager

/** How full-line suggestions present themselves: the name shown in the suggestion's tooltip. */
class FullLineInlineCompletionProviderPresentation {
  val displayName: String get() = "Full Line Code Completion"
}

/** After a full-line suggestion is inserted: the caret moves as the suggestion says, then [onInserted] runs. */
class FullLineInlineCompletionInsertHandler(providerId: InlineCompletionProviderID, private val onInserted: (() -> Unit)?) : MLCompletionInsertHandler(providerId) {
  /**
   * super runs first, so the caret has already moved by caretShift when onInserted runs. A null
   * callback is skipped.
   */
  override fun afterInsertion(editor: com.intellij.openapi.editor.Editor, caretShift: Int) {
    super.afterInsertion(editor, caretShift)
    onInserted?.invoke()
  }
}

/** Keeps a full-line suggestion while the user types into it. */
class FullLineSuggestionUpdateManager(providerId: InlineCompletionProviderID, onUpdate: (() -> Unit)?) : MLCompletionSuggestionUpdateManager(providerId)
