// Stand-in for the host platform's file editor manager: the editors open in a project and the selected one.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class FileEditorManager {
  abstract val selectedEditor: FileEditor?
  abstract val allEditors: Array<FileEditor>
  /** Opens [file] with an editor from each provider that accepts it. */
  abstract fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor>
  fun openFile(file: VirtualFile): List<FileEditor> = openFile(file, true).toList()

  val selectedTextEditor: Editor? get() = (selectedEditor as? TextEditor)?.editor

  /** The files of the open editors. */
  val openFiles: Array<VirtualFile> get() = allEditors.mapNotNull { it.getFile() }.distinct().toTypedArray()

  /** The selected editors: the one selected, if any. */
  val selectedEditors: Array<FileEditor> get() = listOfNotNull(selectedEditor).toTypedArray()

  /** The editor of [file] that is shown; null if the file is not open. */
  fun getSelectedEditor(file: VirtualFile): FileEditor? = getAllEditors(file).firstOrNull()

  /** The files of the selected editors. */
  val selectedFiles: Array<VirtualFile> get() = selectedEditors.mapNotNull { it.getFile() }.toTypedArray()

  /** The open editors of [file]. */
  fun getAllEditors(file: VirtualFile): Array<FileEditor> = allEditors.filter { it.getFile() == file }.toTypedArray()

  companion object {
    @JvmStatic fun getInstance(project: Project): FileEditorManager =
      project.getService(FileEditorManager::class.java) ?: project.getService(FileEditorManagerImpl::class.java)
  }
}
