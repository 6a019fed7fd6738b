package com.intellij.uml.editors

import com.intellij.openapi.editor.SelectionModel

/** The text selection of a diagram's editor façade: nothing is selected. */
class DiagramTextEditorAdapterSelectionModel(editor: DiagramTextEditorAdapter) : SelectionModel {
  /**
   * Start and end are both 0: an empty selection at the caret's only offset.
   */
  override val selectionStart: Int get() = 0
  override val selectionEnd: Int get() = 0

  override fun setSelection(startOffset: Int, endOffset: Int) = throw UnsupportedOperationException("A diagram has no text to select")
}
