// Stand-in for the host platform's range marker: holds a document and the offsets it was made with.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker

class RangeMarkerImpl(override val document: Document, override val startOffset: Int, override val endOffset: Int) : RangeMarker
