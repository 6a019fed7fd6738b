/*
 * Toggles the selected node open or closed when the action runs on a JTree; with no tree or no
 * selection it does nothing.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.JTree

/** Enter expands or collapses the selected node. */
class ThinClientProjectViewEnterHandler : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val tree = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as? JTree ?: return
    // selectionPath gives only the first selected path, so other selected nodes stay as they are.
    val path = tree.selectionPath ?: return
    if (tree.isExpanded(path)) tree.collapsePath(path) else tree.expandPath(path)
  }
}
