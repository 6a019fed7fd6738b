// Stand-in for the host platform's document: the editable text of a file.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.util.TextRange

interface Document {
  val text: String
  val charsSequence: CharSequence get() = text
  val immutableCharSequence: CharSequence get() = text
  val textLength: Int get() = text.length
  val lineCount: Int
  val modificationStamp: Long

  fun getText(range: TextRange): String = text.substring(range.startOffset, range.endOffset)
  fun setText(text: CharSequence)
  fun createRangeMarker(range: TextRange): RangeMarker = RangeMarkerImpl(this, range.startOffset, range.endOffset)
  fun insertString(offset: Int, s: CharSequence)
  fun deleteString(startOffset: Int, endOffset: Int)
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
  fun getLineNumber(offset: Int): Int
  fun getLineStartOffset(line: Int): Int
  fun getLineEndOffset(line: Int): Int
}
