// Stand-in for the host platform's editor: a document shown for editing, with its selection.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Point
import java.awt.geom.Point2D
import javax.swing.JComponent

interface Editor : com.intellij.openapi.util.UserDataHolder {
  val document: Document
  val selectionModel: SelectionModel
  val project: Project?
  val caretModel: CaretModel
  /** The highlighters of this editor alone (the document's own are in its document markup model). */
  val markupModel: MarkupModel
  val colorsScheme: com.intellij.openapi.editor.colors.EditorColorsScheme
    get() = com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().globalScheme
  /** What colours the editor's text; a plain editor colours none. */
  val highlighter: com.intellij.openapi.editor.highlighter.EditorHighlighter
    get() = com.intellij.openapi.editor.highlighter.EditorHighlighter.PLAIN
  /** Whether the editor has been released; this stand-in's editors are never released. */
  val isDisposed: Boolean get() = false

  // What an editor lays out and shows: the stand-in's editors lay out no text, so these fail unless an editor answers them.
  val component: JComponent get() = throw noView()
  val contentComponent: JComponent get() = throw noView()
  val lineHeight: Int get() = throw noView()
  val isOneLineMode: Boolean get() = throw noView()
  val isViewer: Boolean get() = throw noView()
  val foldingModel: FoldingModel get() = throw noView()
  val scrollingModel: ScrollingModel get() = throw noView()
  val softWrapModel: SoftWrapModel get() = throw noView()
  val settings: EditorSettings get() = throw noView()
  val gutter: EditorGutter get() = throw noView()
  val editorKind: EditorKind get() = throw noView()
  val virtualFile: VirtualFile? get() = throw noView()
  fun hasHeaderComponent(): Boolean = throw noView()
  /** The text of the lines the editor shows now. */
  fun calculateVisibleRange(): com.intellij.openapi.util.ProperTextRange = throw noView()
  fun logicalPositionToOffset(pos: LogicalPosition): Int = throw noView()
  fun logicalPositionToXY(pos: LogicalPosition): Point = throw noView()
  fun logicalToVisualPosition(logicalPos: LogicalPosition): VisualPosition = throw noView()
  fun visualPositionToXY(visible: VisualPosition): Point = throw noView()
  fun visualPositionToPoint2D(pos: VisualPosition): Point2D = throw noView()
  fun visualToLogicalPosition(visiblePos: VisualPosition): LogicalPosition = throw noView()
  fun offsetToLogicalPosition(offset: Int): LogicalPosition = throw noView()
  fun offsetToVisualPosition(offset: Int): VisualPosition = throw noView()
  fun offsetToVisualPosition(offset: Int, leanForward: Boolean, beforeSoftWrap: Boolean): VisualPosition = throw noView()
  fun xyToLogicalPosition(p: Point): LogicalPosition = throw noView()
  fun xyToVisualPosition(p: Point): VisualPosition = throw noView()
  fun xyToVisualPosition(p: Point2D): VisualPosition = throw noView()
  fun addEditorMouseListener(listener: EditorMouseListener): Unit = throw noView()
  fun addEditorMouseListener(listener: EditorMouseListener, parentDisposable: Disposable): Unit = throw noView()
  fun removeEditorMouseListener(listener: EditorMouseListener): Unit = throw noView()
  fun addEditorMouseMotionListener(listener: EditorMouseMotionListener): Unit = throw noView()
  fun addEditorMouseMotionListener(listener: EditorMouseMotionListener, parentDisposable: Disposable): Unit = throw noView()
  fun removeEditorMouseMotionListener(listener: EditorMouseMotionListener): Unit = throw noView()

  private fun noView() = UnsupportedOperationException("${javaClass.simpleName} lays out no text")
}
