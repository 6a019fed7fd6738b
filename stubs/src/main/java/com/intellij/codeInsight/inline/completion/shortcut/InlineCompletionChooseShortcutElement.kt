// Stand-in for the host platform's hint after a suggestion that offers to choose the accepting shortcut.
package com.intellij.codeInsight.inline.completion.shortcut

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement

class InlineCompletionChooseShortcutElement(val lineNumber: Int) : InlineCompletionElement {
  override val text: String get() = ""
}
