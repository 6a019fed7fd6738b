// Stand-in for the host platform's factory of a tool window's content, registered as `<toolWindow id=... factoryClass=...>`:
// the manager asks it when it creates the window, and it fills the window of a project.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

interface ToolWindowFactory {
  fun init(toolWindow: ToolWindow) {}
  fun shouldBeAvailable(project: Project): Boolean = true
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {}
  /** Runs while the window lives: a factory that keeps its window in step with the project does it here. */
  suspend fun manage(toolWindow: ToolWindow, toolWindowManager: ToolWindowManager) {}
}
