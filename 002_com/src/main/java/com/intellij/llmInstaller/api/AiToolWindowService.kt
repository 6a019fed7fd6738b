/*
 * Looks up the assistant's tool window under a fixed id in a project's tool window manager.
 */
package com.intellij.llmInstaller.api

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager

/** Finds the assistant's tool window of a project. */
@Service
class AiToolWindowService {
  /**
   * Null when no tool window with that id is registered in the project.
   */
  fun getToolWindow(project: Project): ToolWindow? = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)

  companion object {
    const val TOOL_WINDOW_ID: String = "AIAssistant"
  }
}
