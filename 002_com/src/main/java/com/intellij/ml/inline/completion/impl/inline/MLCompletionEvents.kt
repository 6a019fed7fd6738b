package com.intellij.ml.inline.completion.impl.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent

/** The event after the first line of a multi-line suggestion was taken: the rest of it is shown at once. */
internal fun isShowRemainingMultilineEvent(event: InlineCompletionEvent): Boolean = event is InlineCompletionEvent.SuggestionInserted

/** In remote development the first line of a popup item reaches the host as a change of the popup's item. */
internal fun isRemDevLookupFirstLine(event: InlineCompletionEvent): Boolean = event is InlineCompletionEvent.LookupChange
