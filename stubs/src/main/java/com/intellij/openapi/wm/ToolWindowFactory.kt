// Stand-in for the host platform's tool-window factory: registered as the extension com.intellij.toolWindow (with
// its id), it fills the window when the manager creates it.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

interface ToolWindowFactory {
  fun init(toolWindow: ToolWindow) {}
  fun shouldBeAvailable(project: Project): Boolean = true
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}
