package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.util.TextRange
import java.awt.Color
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.text.DefaultHighlighter

/**
 * A read-only view of [text] in a monospaced font, with [range] marked and each of [customHighlighting] painted in its
 * background colour. Its lines are numbered from [firstLineShift] on.
 */
internal fun createCodeViewerComponent(
  text: String,
  range: TextRange?,
  fileType: FileType,
  firstLineShift: Int,
  disposable: Disposable,
  customHighlighting: List<Pair<TextRange, TextAttributes>> = emptyList(),
): JComponent {
  val area = JTextArea(text).apply {
    isEditable = false
    font = Font(Font.MONOSPACED, Font.PLAIN, 12)
    toolTipText = "${fileType.displayName}, from line ${firstLineShift + 1}"
  }
  fun mark(textRange: TextRange, color: Color) {
    // The end is clamped to the text, so a range running past it marks only what is there. Empty
    // or inverted ranges add no mark.
    val end = textRange.endOffset.coerceAtMost(text.length)
    if (textRange.startOffset < end) area.highlighter.addHighlight(textRange.startOffset, end, DefaultHighlighter.DefaultHighlightPainter(color))
  }
  // The main range is painted first, and custom highlights on top of it.
  range?.let { mark(it, Color(0xC8E6C9)) }
  // Only the background colour is used; foreground and font of the attributes are ignored.
  customHighlighting.forEach { (textRange, attributes) -> attributes.backgroundColor?.let { mark(textRange, it) } }
  return area
}
