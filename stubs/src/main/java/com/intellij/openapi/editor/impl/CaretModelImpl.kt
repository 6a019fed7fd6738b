// Stand-in for the host platform's caret model: one caret, whose moves are told to the listeners.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds only one caret, unlike the platform's caret model, which can keep several; each caret move
 * or selection change is reported to every listener until its parent disposable is disposed.
 */
class CaretModelImpl(private val editor: Editor) : CaretModel, Disposable {
  private val listeners = CopyOnWriteArrayList<CaretListener>()

  override val primaryCaret: Caret = object : Caret {
    override val editor: Editor get() = this@CaretModelImpl.editor
    override var offset = 0
    override var selectionStart = 0
    override var selectionEnd = 0
    override fun moveToOffset(offset: Int) = setSelection(offset, offset).also { this.offset = offset; fire() }
    override fun setSelection(startOffset: Int, endOffset: Int) {
      selectionStart = minOf(startOffset, endOffset); selectionEnd = maxOf(startOffset, endOffset); offset = endOffset; fire()
    }
    private fun fire() = listeners.forEach { it.caretPositionChanged(this) }
  }

  override val allCarets: List<Caret> get() = listOf(primaryCaret)

  override fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  override fun dispose() = listeners.clear()
}
