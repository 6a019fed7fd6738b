// Stand-in for the host platform's caret model: the carets of an editor, and who listens to their moves.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.CaretListener

interface CaretModel {
  val allCarets: List<Caret>
  val primaryCaret: Caret
  val offset: Int get() = primaryCaret.offset
  val caretCount: Int get() = allCarets.size
  /** The caret an action runs for: the stand-in runs actions for the primary one. */
  val currentCaret: Caret get() = primaryCaret
  fun moveToOffset(offset: Int) = primaryCaret.moveToOffset(offset)
  fun addCaretListener(listener: CaretListener, parentDisposable: Disposable)
}
