// Stand-in for the host platform's markup model listener: told when a highlighter is added or removed.
package com.intellij.openapi.editor.impl.event

import com.intellij.openapi.editor.ex.RangeHighlighterEx

interface MarkupModelListener {
  fun afterAdded(highlighter: RangeHighlighterEx) {}
  fun afterRemoved(highlighter: RangeHighlighterEx) {}
}
