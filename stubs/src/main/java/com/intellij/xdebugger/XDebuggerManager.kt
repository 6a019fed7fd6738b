// Stand-in for the host debugger's manager of a project: the session the user is in, set as the debugger stops; it
// starts sessions: the starter's debug process, the session's tab showing the process's console, then the process told.
package com.intellij.xdebugger

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.impl.XDebugSessionImpl

@Service(Service.Level.PROJECT)
class XDebuggerManager(val project: Project) {
  var currentSession: XDebugSession? = null

  fun startSession(environment: ExecutionEnvironment, starter: XDebugProcessStarter): XDebugSession {
    val session = XDebugSessionImpl(environment.project)
    val process = starter.start(session)
    session.sessionTab = process.createConsole()
    process.sessionInitialized()
    return session
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = project.getService(XDebuggerManager::class.java)
  }
}
