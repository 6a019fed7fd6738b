// Stand-in for the host platform's file editor manager of a project: one editor window; opening a file there builds
// its composite from the providers that accept it.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.fileEditor.impl.EditorsSplitters
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class FileEditorManagerEx(private val project: Project) : FileEditorManager() {
  val splitters = EditorsSplitters()
  private val composites get() = splitters.currentWindow?.allComposites.orEmpty()

  override val selectedEditor: FileEditor? get() = composites.lastOrNull()?.selectedEditor
  override val allEditors: Array<FileEditor> get() = composites.flatMap { it.allEditors }.toTypedArray()

  override fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> =
    splitters.currentWindow?.let { openFile(file, it, FileEditorOpenOptions()).allEditors.toTypedArray() } ?: emptyArray()

  /** Tells the listeners through [runnable], now. */
  fun notifyPublisher(runnable: Runnable) = runnable.run()

  /** Opens [file] in [window] (once), with an editor from each provider that accepts it. */
  fun openFile(file: VirtualFile, window: EditorWindow, options: FileEditorOpenOptions): EditorComposite {
    window.getComposite(file)?.let { return it }
    val composite = EditorComposite(file)
    for (provider in FileEditorProviderManager.getInstance().getProviderList(project, file)) {
      composite.addEditor(provider.createEditor(project, file), provider)
    }
    // No listener is told of the opened file here, unlike the platform's manager.
    window.add(composite)
    return composite
  }

  /** Selects, in the composite of [file] in the current window, the editor of the provider [fileEditorProviderId]. */
  fun setSelectedEditor(file: VirtualFile, fileEditorProviderId: String) {
    splitters.currentWindow?.getComposite(file)?.setSelectedEditor(fileEditorProviderId)
  }

  companion object {
    @JvmStatic
    fun getInstanceEx(project: Project): FileEditorManagerEx = project.getService(FileEditorManagerEx::class.java)
  }
}
