// Stand-in for the host platform's tool window manager: the tool windows of a project by id; those the plugin
// descriptors register (extension com.intellij.toolWindow, id and factoryClass) are made by their factory on first use.
package com.intellij.openapi.wm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.ComponentManagerImpl
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
open class ToolWindowManager(private val project: Project) {
  private val windows = ConcurrentHashMap<String, ToolWindow>()

  open fun getToolWindow(id: String?): ToolWindow? = id?.let { windows[it] ?: createRegistered(it) }

  /** The host's part: registers a tool window. */
  fun registerToolWindow(id: String): ToolWindow = windows.computeIfAbsent(id) { com.intellij.openapi.wm.impl.ToolWindowImpl(it, project) }

  fun invokeLater(runnable: Runnable) = ApplicationManager.getApplication().invokeLater(runnable)

  private fun createRegistered(id: String): ToolWindow? {
    val (attributes, loader) = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.toolWindow")
      .attributeList.firstOrNull { it.first["id"] == id } ?: return null
    val factory = (project as ComponentManagerImpl).instantiateClass<ToolWindowFactory>(attributes.getValue("factoryClass"), loader)
    if (!factory.shouldBeAvailable(project)) return null
    var created = false
    // The factory fills the window at once here; the platform defers creating the content until
    // the window is first shown.
    val window = windows.computeIfAbsent(id) { created = true; com.intellij.openapi.wm.impl.ToolWindowImpl(it, project) }
    if (created) {
      factory.init(window)
      factory.createToolWindowContent(project, window)
    }
    return window
  }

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
