// Stand-in for the host platform's range marker: holds a document and the offsets it was made with.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker

/**
 * These offsets stay fixed here, where platform markers follow document edits.
 */
open class RangeMarkerImpl(override val document: Document, override val startOffset: Int, override val endOffset: Int) : RangeMarker {
  /** Whether text typed at the end of an empty range goes before the marker (the marker sticks to its right). */
  var isStickingToRight: Boolean = false
    private set

  fun setStickingToRight(value: Boolean) { isStickingToRight = value }
}
