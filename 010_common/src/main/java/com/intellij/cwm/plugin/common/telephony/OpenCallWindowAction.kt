/*
 * Opens the call tool window, either from an action or from a coroutine; both go through one
 * lookup that shows the window if the project has registered it.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

/** Shows the call tool window. */
class OpenCallWindowAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    e.project?.let { show(it) }
  }

  companion object {
    const val CALL_TOOL_WINDOW_ID: String = "CodeWithMeCall"

    /**
     * False when no tool window has the call id.
     */
    private fun show(project: Project): Boolean =
      ToolWindowManager.getInstance(project).getToolWindow(CALL_TOOL_WINDOW_ID)?.also { it.show() } != null

    suspend fun openCallWindow(project: Project): Boolean = show(project)
  }
}
