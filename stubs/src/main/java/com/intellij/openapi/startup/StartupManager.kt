// Stand-in for the host platform's startup manager: work that waits until a project is initialized.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

class StartupManager private constructor(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): StartupManager = StartupManager(project)
  }

  /** An open project is initialized here, so the work runs now; a closed one drops it. */
  fun runWhenProjectIsInitialized(action: Runnable) {
    if (project.isOpen) action.run()
  }
}
