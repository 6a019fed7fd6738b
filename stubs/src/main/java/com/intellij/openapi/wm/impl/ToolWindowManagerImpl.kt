// Stand-in for the host platform's tool window manager with its extended members.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

open class ToolWindowManagerImpl(project: Project) : ToolWindowManager(project) {
  open fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    getToolWindow(id)?.activate(runnable, autoFocusContents, true)
  }
}
