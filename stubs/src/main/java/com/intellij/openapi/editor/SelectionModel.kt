// Stand-in for the host platform's editor selection: the selected range of the editor's text.
package com.intellij.openapi.editor

class SelectionModel {
  var selectionStart: Int = 0
    private set
  var selectionEnd: Int = 0
    private set

  fun setSelection(startOffset: Int, endOffset: Int) {
    selectionStart = minOf(startOffset, endOffset)
    selectionEnd = maxOf(startOffset, endOffset)
  }
}
