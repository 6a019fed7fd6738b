// Stand-in for the host platform's file editor provider: the extension (com.intellij.fileEditorProvider) that tells
// whether it can show a file and creates its editor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun acceptRequiresReadAction(): Boolean = true
  fun createEditor(project: Project, file: VirtualFile): FileEditor
  fun getEditorTypeId(): String
  fun getPolicy(): FileEditorPolicy

  companion object {
    @JvmField val EP_FILE_EDITOR_PROVIDER = com.intellij.openapi.extensions.ExtensionPointName<FileEditorProvider>("com.intellij.fileEditorProvider")
  }
}
