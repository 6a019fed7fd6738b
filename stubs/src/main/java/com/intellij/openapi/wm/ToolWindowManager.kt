// Stand-in for the host platform's tool window manager: the tool windows of a project by id.
package com.intellij.openapi.wm

import com.intellij.openapi.components.Service
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class ToolWindowManager {
  private val windows = ConcurrentHashMap<String, ToolWindow>()

  fun getToolWindow(id: String?): ToolWindow? = id?.let { windows[it] }

  /** The host's part: registers a tool window. */
  fun registerToolWindow(id: String): ToolWindow = windows.computeIfAbsent(id) { ToolWindow(it) }

  /** The host's part for a `toolWindow` extension of a loaded plugin.xml: registers the window, and its factory fills it. */
  fun registerToolWindowFromExtension(project: Project, id: String): ToolWindow {
    val (attributes, loader) = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.toolWindow")
      .attributeList.first { it.first["id"] == id }
    val factory = Class.forName(attributes.getValue("factoryClass"), true, loader).getDeclaredConstructor().newInstance() as ToolWindowFactory
    return registerToolWindow(id).also { factory.createToolWindowContent(project, it) }
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
