// Stand-in for the host platform's editor: a document shown for editing, with its selection.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project

interface Editor {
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
}
