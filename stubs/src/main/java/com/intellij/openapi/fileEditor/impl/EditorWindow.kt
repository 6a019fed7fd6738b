// Stand-in for the host platform's editor window: the files open in it, one composite each, and its tabs.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class EditorWindow {
  private val composites = CopyOnWriteArrayList<EditorComposite>()
  val tabbedPane: EditorTabbedContainer = EditorTabbedContainer()

  fun getComposite(file: VirtualFile): EditorComposite? = composites.firstOrNull { it.file == file }

  val allComposites: List<EditorComposite> get() = composites.toList()

  fun add(composite: EditorComposite) {
    composites.add(composite)
  }
}
