// Stand-in for the host platform's editor selection: the selected range of the editor's text.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.SelectionModel

class SelectionModelImpl : SelectionModel {
  override var selectionStart: Int = 0
    private set
  override var selectionEnd: Int = 0
    private set

  override fun setSelection(startOffset: Int, endOffset: Int) {
    selectionStart = minOf(startOffset, endOffset)
    selectionEnd = maxOf(startOffset, endOffset)
  }
}
