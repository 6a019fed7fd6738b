// Stand-in for the host debugger's manager of a project: the session the user is in, set as the debugger stops.
package com.intellij.xdebugger

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class XDebuggerManager(val project: Project) {
  var currentSession: XDebugSession? = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = project.getService(XDebuggerManager::class.java)
  }
}
