// Stand-in for the host platform's highlighter: a range of a document drawn on a layer, with its attributes.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.RangeMarker

interface RangeHighlighter : RangeMarker {
  val layer: Int
  val targetArea: HighlighterTargetArea
  var textAttributesKey: TextAttributesKey?
  val isValid: Boolean
  fun dispose()
}
