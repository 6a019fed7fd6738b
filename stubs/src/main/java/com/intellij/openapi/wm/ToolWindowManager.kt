// Stand-in for the host platform's tool window manager: the tool windows of a project by id.
package com.intellij.openapi.wm

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class ToolWindowManager {
  private val windows = ConcurrentHashMap<String, ToolWindow>()

  fun getToolWindow(id: String?): ToolWindow? = id?.let { windows[it] }

  /** The host's part: registers a tool window. */
  fun registerToolWindow(id: String): ToolWindow = windows.computeIfAbsent(id) { ToolWindow(it) }

  companion object {
    @JvmStatic fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
