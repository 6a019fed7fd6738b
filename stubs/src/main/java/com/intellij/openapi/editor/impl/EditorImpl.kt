// Stand-in for the host platform's text editor: holds the document it shows and a selection.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.SelectionModel

class EditorImpl(override val document: Document) : Editor {
  override val selectionModel = SelectionModel()
}
