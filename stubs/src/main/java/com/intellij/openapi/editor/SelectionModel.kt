// Stand-in for the host platform's editor selection: the selected range of an editor's text.
package com.intellij.openapi.editor

interface SelectionModel {
  val selectionStart: Int
  val selectionEnd: Int

  fun setSelection(startOffset: Int, endOffset: Int)
}
