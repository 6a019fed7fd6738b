// Stand-in for the host's toolbar actions of diagram editors: shows their state anew in the open diagram editors.
package com.intellij.diagram

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project

open class DiagramToolbarActionsProvider {
  /** Lays out and repaints each open diagram editor of [project] (the stand-in's editors hold their toolbar). */
  fun updateAllDiagramEditorToolbars(project: Project) {
    FileEditorManager.getInstance(project).allEditors.filterIsInstance<DiagramFileEditor>().forEach {
      it.getComponent().revalidate()
      it.getComponent().repaint()
    }
  }
}
