// Stand-in for the host platform's caret: an offset in an editor and the selection around it.
package com.intellij.openapi.editor

interface Caret {
  val editor: Editor
  val offset: Int
  val selectionStart: Int
  val selectionEnd: Int
  fun moveToOffset(offset: Int)
  fun setSelection(startOffset: Int, endOffset: Int)
}
