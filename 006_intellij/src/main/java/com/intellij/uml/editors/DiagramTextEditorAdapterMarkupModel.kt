/*
 * Gives a diagram's text-editor façade a markup model that holds no highlighters. Queries see
 * nothing, adding a highlighter throws, and listeners are dropped. Only the document is passed
 * through, taken from the façade itself.
 */
package com.intellij.uml.editors

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributesKey

/** The highlighters of a diagram's editor façade: none, and none can be added. */
class DiagramTextEditorAdapterMarkupModel(private val editor: DiagramTextEditorAdapter) : MarkupModelEx {
  override val document: Document get() = editor.document

  /**
   * A new empty array on each read.
   */
  override val allHighlighters: Array<RangeHighlighter> get() = emptyArray()

  /**
   * Throws instead of returning a highlighter, so any caller that highlights through this model
   * gets UnsupportedOperationException.
   */
  override fun addRangeHighlighterAndChangeAttributes(textAttributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
                                                      targetArea: HighlighterTargetArea, isPersistent: Boolean,
                                                      changeAttributesAction: ((RangeHighlighterEx) -> Unit)?): RangeHighlighterEx =
    throw UnsupportedOperationException("A diagram has no text to highlight")

  /**
   * The processor is never called; true reports that the walk was not stopped early.
   */
  override fun processRangeHighlightersOverlappingWith(startOffset: Int, endOffset: Int, processor: (RangeHighlighterEx) -> Boolean): Boolean = true

  /** No highlighter is ever added or removed, so [listener] is never told. */
  override fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener) {}
}
