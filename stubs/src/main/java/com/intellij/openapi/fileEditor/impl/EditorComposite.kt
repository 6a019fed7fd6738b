// Stand-in for the host platform's editor composite: the editors of one open file, their providers, and which
// editor is selected.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Takes only the file, unlike the platform class, which is also built from a project, a coroutine
 * scope and a flow of models.
 */
open class EditorComposite(val file: VirtualFile) : FileEditorComposite, Disposable {
  private val editors = CopyOnWriteArrayList<FileEditorWithProvider>()
  private val selected = MutableStateFlow<FileEditorWithProvider?>(null)

  override val allEditors: List<FileEditor> get() = editors.map { it.fileEditor }
  override fun getAllEditorsWithProviders(): List<FileEditorWithProvider> = editors.toList()

  val selectedEditor: FileEditor? get() = selected.value?.fileEditor
  val selectedWithProvider: FileEditorWithProvider? get() = selected.value
  @Deprecated("Read selectedWithProvider")
  val selectedEditorWithProvider: StateFlow<FileEditorWithProvider?> get() = selected

  fun addEditor(editor: FileEditor, provider: FileEditorProvider) {
    editors.add(FileEditorWithProvider(editor, provider))
    if (selected.value == null) selected.value = editors.last()
  }

  fun setSelectedEditor(providerId: String) {
    editors.firstOrNull { it.provider.getEditorTypeId() == providerId }?.let { selected.value = it }
  }

  fun setSelectedEditor(editorWithProvider: FileEditorWithProvider) {
    if (editorWithProvider in editors) selected.value = editorWithProvider
  }

  /** Disposes its editors. */
  override fun dispose() = editors.forEach { Disposer.dispose(it.fileEditor) }
}
