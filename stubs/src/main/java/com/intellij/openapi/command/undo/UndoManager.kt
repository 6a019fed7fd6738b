// Stand-in for the host platform's undo manager of a project.
package com.intellij.openapi.command.undo

import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.project.Project

abstract class UndoManager {
  companion object {
    @JvmStatic fun getInstance(project: Project): UndoManager = project.getService(UndoManagerImpl::class.java)
  }
}
