// Stand-in for the host debugger's debug process: the debugged side of a session, told when its session starts and
// asked for the console its tab shows.
package com.intellij.xdebugger

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ExecutionConsole

abstract class XDebugProcess(private val session: XDebugSession) {
  fun getSession(): XDebugSession = session

  /** Called once the session has started and its tab is shown. */
  open fun sessionInitialized() {}

  open fun createConsole(): ExecutionConsole = ConsoleViewImpl(null)
}
