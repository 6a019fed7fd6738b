// Stand-in for the host platform's extended highlighter: a highlighter with a custom renderer.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter

interface RangeHighlighterEx : RangeHighlighter {
  var customRenderer: CustomHighlighterRenderer?
}
