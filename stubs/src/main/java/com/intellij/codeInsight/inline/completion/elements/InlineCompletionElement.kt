// Stand-in for the host platform's piece of an inline suggestion: text that the editor shows after the caret.
package com.intellij.codeInsight.inline.completion.elements

interface InlineCompletionElement {
  val text: String
}
