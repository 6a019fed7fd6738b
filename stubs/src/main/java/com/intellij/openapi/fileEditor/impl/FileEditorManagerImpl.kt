// Stand-in for the host platform's file editor manager: the host opens editors into one window of tabs; the last
// opened is selected; a file that no provider accepts opens in the host's plain text editor.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.vfs.VirtualFile

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.api.LspServerManager

@Service(Service.Level.PROJECT)
class FileEditorManagerImpl(private val project: Project) : FileEditorManager() {
  private val editors = ArrayList<FileEditor>()
  val splitters = EditorsSplitters()

  override var selectedEditor: FileEditor? = null
    private set
  override val allEditors: Array<FileEditor> get() = editors.toTypedArray()

  /** The host's part: shows [editor] in a tab of the current window and selects it. */
  fun openEditor(editor: FileEditor) {
    val file = editor.getFile()
    val opened = file != null && getAllEditors(file).isEmpty()
    if (editor !in editors) editors.add(editor)
    splitters.currentWindow?.tabbedPane?.tabs?.addTab(editor.getComponent())
    selectedEditor = editor
    if (opened) {
      project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file!!)
      LspServerManager.getInstance(project).fileOpened(file)
    }
  }

  /**
   * focusEditor is ignored, and an open file gets new editors; the platform reuses them and takes
   * focus only on request.
   */
  override fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> =
    com.intellij.openapi.fileEditor.ex.FileEditorProviderManager.getInstance().getProviderList(project, file)
      .map { it.createEditor(project, file).also(::openEditor) }
      .ifEmpty { listOfNotNull(FileDocumentManager.getInstance().getDocument(file)?.let { textEditor(file, EditorImpl(it, project)).also(::openEditor) }) }
      .toTypedArray()

  /** The host's plain text editor of [file]. */
  private fun textEditor(file: VirtualFile, editor: EditorImpl) = object : TextEditor {
    override val editor = editor
    override fun getComponent() = editor.component
    override fun getName() = "Text"
    override fun getFile() = file
    override fun dispose() {}
  }
}
