// Stand-in for the host platform's history of the places a project's editors showed: the files selected, in order.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.ex.IdeDocumentHistory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class IdeDocumentHistoryImpl(private val project: Project) : IdeDocumentHistory() {
  val backPlaces = CopyOnWriteArrayList<VirtualFile>()

  override fun onSelectionChanged() {
    val file = FileEditorManager.getInstance(project).selectedEditor?.file ?: return
    if (backPlaces.lastOrNull() != file) backPlaces.add(file)
  }
}
