// Stand-in for the host platform's range marker: a range of a document's text.
package com.intellij.openapi.editor

interface RangeMarker {
  val document: Document
  val startOffset: Int
  val endOffset: Int
}
