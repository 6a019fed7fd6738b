// Stand-in for the host platform's hint after a suggestion naming the shortcut that accepts it (the line, or all lines).
package com.intellij.codeInsight.inline.completion.shortcut

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement

class InlineCompletionShortcutHintElement(val lineNumber: Int, val isMultiline: Boolean) : InlineCompletionElement {
  override val text: String get() = ""
}
