// Stand-in for the host platform's text editor: holds the document it shows and a selection.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JScrollPane

class EditorImpl @JvmOverloads constructor(override val document: Document, override val project: Project? = null) : EditorEx {
  override val selectionModel: SelectionModel = SelectionModelImpl()
  override val caretModel = CaretModelImpl(this)
  override val markupModel: MarkupModel = MarkupModelImpl(document)
  override val scrollPane = JScrollPane()
  override var editorKind: EditorKind = EditorKind.MAIN_EDITOR
  /** The component the editor paints in. */
  override val component: JComponent by lazy { EditorComponentImpl(this) }
  /** True while the editor's painting is suppressed (another view shows it). */
  var isPaintingSuppressed = false
    private set

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
  }
}
