// Stand-in for the host platform's tool window with its extended members (the kind the manager makes).
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow

open class ToolWindowEx(id: String, project: Project) : ToolWindow(id, project)
