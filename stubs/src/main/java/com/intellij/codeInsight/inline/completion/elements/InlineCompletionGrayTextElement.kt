// Stand-in for the host platform's inline suggestion text shown grey.
package com.intellij.codeInsight.inline.completion.elements

data class InlineCompletionGrayTextElement(override val text: String) : InlineCompletionElement
