// Stand-in for the host platform's factory of a tool window's content, registered as `<toolWindow id=... factoryClass=...>`:
// fills a tool window of a project when it is first shown.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {}
}
