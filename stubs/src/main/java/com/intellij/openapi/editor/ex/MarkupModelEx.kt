// Stand-in for the host platform's extended markup model: adds, finds and listens to highlighters.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.TextAttributesKey

interface MarkupModelEx : MarkupModel {
  /** Adds a highlighter, lets [changeAttributesAction] set it up, then tells the listeners. */
  fun addRangeHighlighterAndChangeAttributes(textAttributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
                                             targetArea: HighlighterTargetArea, isPersistent: Boolean,
                                             changeAttributesAction: ((RangeHighlighterEx) -> Unit)?): RangeHighlighterEx

  /** Gives [processor] each highlighter that overlaps [startOffset, endOffset], top layer first, until it answers false. */
  fun processRangeHighlightersOverlappingWith(startOffset: Int, endOffset: Int, processor: (RangeHighlighterEx) -> Boolean): Boolean

  fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener)
}
