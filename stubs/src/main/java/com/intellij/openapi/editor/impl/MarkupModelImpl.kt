// Stand-in for the host platform's markup model: a list of highlighters over a document, and its listeners.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributesKey
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps highlighters in a list; disposing one removes it and tells the listeners. Each stays at
 * the offsets it was made with, while on the platform a highlighter moves as the document is
 * edited.
 */
class MarkupModelImpl(override val document: Document) : MarkupModelEx {
  private val highlighters = CopyOnWriteArrayList<RangeHighlighterEx>()
  private val listeners = CopyOnWriteArrayList<MarkupModelListener>()

  private inner class Highlighter(start: Int, end: Int, override val layer: Int, override val targetArea: HighlighterTargetArea,
                                  override var textAttributesKey: TextAttributesKey?) : RangeMarkerImpl(document, start, end), RangeHighlighterEx {
    override var customRenderer: CustomHighlighterRenderer? = null
    override val isValid: Boolean get() = this in highlighters
    override fun dispose() {
      if (highlighters.remove(this)) listeners.forEach { it.afterRemoved(this) }
    }
  }

  override val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

  /**
   * The isPersistent argument is ignored here, whereas on the platform a persistent highlighter
   * follows its lines across edits.
   */
  override fun addRangeHighlighterAndChangeAttributes(textAttributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
                                                      targetArea: HighlighterTargetArea, isPersistent: Boolean,
                                                      changeAttributesAction: ((RangeHighlighterEx) -> Unit)?): RangeHighlighterEx {
    val highlighter = Highlighter(startOffset, endOffset, layer, targetArea, textAttributesKey)
    changeAttributesAction?.invoke(highlighter)
    highlighters.add(highlighter)
    listeners.forEach { it.afterAdded(highlighter) }
    return highlighter
  }

  override fun processRangeHighlightersOverlappingWith(startOffset: Int, endOffset: Int, processor: (RangeHighlighterEx) -> Boolean): Boolean =
    highlighters.filter { it.startOffset <= endOffset && startOffset <= it.endOffset }.sortedByDescending { it.layer }.all(processor)

  override fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }
}
