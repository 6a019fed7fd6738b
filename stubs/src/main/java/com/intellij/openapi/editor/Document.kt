// Stand-in for the host platform's document: the editable text of a file.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.util.TextRange

interface Document {
  val text: String

  fun setText(text: CharSequence)
  fun createRangeMarker(range: TextRange): RangeMarker = RangeMarkerImpl(range.startOffset, range.endOffset)
}
