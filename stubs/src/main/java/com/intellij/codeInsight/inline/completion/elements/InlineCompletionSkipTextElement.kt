// Stand-in for the host platform's inline suggestion text that the document already has after the caret: it is
// stepped over on insertion instead of being typed again.
package com.intellij.codeInsight.inline.completion.elements

data class InlineCompletionSkipTextElement(override val text: String) : InlineCompletionElement
