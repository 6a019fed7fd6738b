// Stand-in for the host platform's editor composite: the editors of one open file, their providers, and which
// editor is selected.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class EditorComposite(val file: VirtualFile) {
  private val editors = CopyOnWriteArrayList<Pair<FileEditor, FileEditorProvider>>()

  val allEditors: List<FileEditor> get() = editors.map { it.first }

  var selectedEditor: FileEditor? = null
    private set

  fun addEditor(editor: FileEditor, provider: FileEditorProvider) {
    editors.add(editor to provider)
    if (selectedEditor == null) selectedEditor = editor
  }

  fun setSelectedEditor(providerId: String) {
    editors.firstOrNull { it.second.getEditorTypeId() == providerId }?.let { selectedEditor = it.first }
  }
}
