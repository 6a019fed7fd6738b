/*
 * Gives each project one tool window manager for its TypeScript services, created with this
 * project-level service and reached only through the static getter.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The project's TypeScript tool window. */
@Service(Service.Level.PROJECT)
class TypeScriptToolWindowProvider(project: Project) {
  /**
   * Built once per project with the title "TypeScript" and kept for the project's lifetime.
   */
  private val toolWindow = JSLanguageServiceToolWindowManager(project, "TypeScript")

  companion object {
    @JvmStatic
    fun getToolWindow(project: Project): JSLanguageServiceToolWindowManager = project.service<TypeScriptToolWindowProvider>().toolWindow
  }
}
