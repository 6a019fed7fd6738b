// Stand-in for the host platform's text editor: holds the document it shows and a selection.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.util.ProperTextRange
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Font
import java.awt.Point
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JScrollPane

class EditorImpl @JvmOverloads constructor(override val document: Document, override val project: Project? = null) : EditorEx,
  UserDataHolder by UserDataHolderBase() {
  override val selectionModel: SelectionModel = SelectionModelImpl()
  override val caretModel = CaretModelImpl(this)
  override val markupModel: MarkupModel = MarkupModelImpl(document)
  override val scrollPane = JScrollPane()
  override val scrollingModel = ScrollingModelImpl(this)
  override var editorKind: EditorKind = EditorKind.MAIN_EDITOR
  /** The component the editor paints in. */
  override val component: JComponent by lazy { EditorComponentImpl(this) }
  /** True while the editor's painting is suppressed (another view shows it). */
  var isPaintingSuppressed = false
    private set

  /** With no folding or soft wraps here, a visual position is the logical one. */
  override fun visualToLogicalPosition(visiblePos: VisualPosition) = LogicalPosition(visiblePos.line, visiblePos.column, visiblePos.leansRight)

  /** The text position at [point] of the component, in lines and columns of its font. */
  override fun xyToLogicalPosition(p: Point): LogicalPosition {
    // This stub falls back to a fixed 12-point font and skips insets and layout, which the
    // platform's editor applies.
    val metrics = component.getFontMetrics(component.font ?: Font(Font.MONOSPACED, Font.PLAIN, 12))
    return LogicalPosition(p.y / metrics.height, p.x / metrics.charWidth(' '))
  }

  /** The lines that the viewport of the scroll pane shows. */
  override fun calculateVisibleRange(): ProperTextRange {
    val area = scrollPane.viewport.viewRect
    val lastLine = maxOf(0, document.lineCount - 1)
    val first = xyToLogicalPosition(area.location).line.coerceIn(0, lastLine)
    val last = xyToLogicalPosition(Point(area.x, area.y + area.height)).line.coerceIn(first, lastLine)
    return ProperTextRange(document.getLineStartOffset(first), document.getLineEndOffset(last))
  }

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
  }
}
