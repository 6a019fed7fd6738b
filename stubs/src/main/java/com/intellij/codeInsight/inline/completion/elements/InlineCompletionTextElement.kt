// Stand-in for the host platform's inline suggestion text shown with the given attributes.
package com.intellij.codeInsight.inline.completion.elements

import com.intellij.openapi.editor.markup.TextAttributes

data class InlineCompletionTextElement(override val text: String, val attributes: TextAttributes) : InlineCompletionElement
