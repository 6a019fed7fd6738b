// Stand-in for the host platform's editor: a document shown for editing, with its selection.
package com.intellij.openapi.editor

interface Editor {
  val document: Document
  val selectionModel: SelectionModel
}
