package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionProviderID
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/**
 * What happens after a suggestion of the provider [providerId] was inserted: the caret moves by the shift its
 * suggestion carries (back over the closing symbols it showed after it).
 */
open class MLCompletionInsertHandler(val providerId: InlineCompletionProviderID) {
  open fun afterInsertion(editor: Editor, caretShift: Int) {
    // A negative shift moves the caret back: after "foo()" a shift of -1 leaves it between the
    // parentheses. Zero leaves the caret as it is.
    if (caretShift != 0) editor.caretModel.primaryCaret.let { it.moveToOffset(it.offset + caretShift) }
  }

  companion object {
    val CARET_SHIFT_AFTER_INSERTION_KEY: Key<Int> = Key.create("ml.completion.caret.shift.after.insertion")
  }
}

/** Keeps the suggestion of a provider up to date while the user types into it. */
open class MLCompletionSuggestionUpdateManager(val providerId: InlineCompletionProviderID)

/** The proposal behind a shown suggestion and, when only its first line is shown, that line. */
internal data class MLCompletionFirstLineModeInfo(
  val proposal: com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal,
  val extractedFirstLine: MLCompletionMultilineUtils.FirstLine?,
) {
  companion object {
    /**
     * Stored on the shown suggestion so later handlers can find its proposal and cut line.
     */
    val KEY: Key<MLCompletionFirstLineModeInfo> = Key.create("ml.completion.first.line.mode")
  }
}
