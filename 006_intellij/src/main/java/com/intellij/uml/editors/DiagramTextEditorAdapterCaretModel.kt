package com.intellij.uml.editors

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.event.CaretListener

/** The carets of a diagram's editor façade: one caret, at offset 0, that doesn't move. */
class DiagramTextEditorAdapterCaretModel(editor: DiagramTextEditorAdapter) : CaretModel {
  /**
   * The one caret stays at offset 0 with an empty selection, matching the selection model. Asking
   * it to move or select throws.
   */
  override val primaryCaret: Caret = object : Caret {
    override val editor = editor
    override val offset = 0
    override val selectionStart = 0
    override val selectionEnd = 0
    override fun moveToOffset(offset: Int) = throw UnsupportedOperationException("A diagram has no caret to move")
    override fun setSelection(startOffset: Int, endOffset: Int) = throw UnsupportedOperationException("A diagram has no text to select")
  }

  /**
   * Always the single primary caret, so code walking all carets sees exactly one.
   */
  override val allCarets: List<Caret> get() = listOf(primaryCaret)

  override val offset: Int get() = 0

  /** The caret never moves, so [listener] is never told. */
  override fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) {}
}
