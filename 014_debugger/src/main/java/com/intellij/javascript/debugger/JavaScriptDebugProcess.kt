package com.intellij.javascript.debugger

import com.intellij.execution.ui.ConsoleView
import com.intellij.xdebugger.XDebugSession

/** The debug process of a JavaScript VM connection [C]: its session and its console. */
open class JavaScriptDebugProcess<C : Any>(val session: XDebugSession, val connection: C) {
  @Volatile
  private var consoleView: ConsoleView? = null

  /** Called by the session's UI once the console exists. */
  fun setJSConsoleView(view: ConsoleView?) {
    consoleView = view
  }

  /** The console the VM's messages go to; null until the session's UI made it. */
  fun getJSConsoleView(notifyEdited: Boolean): ConsoleView? = consoleView

  /** The console was cleared: the messages counted so far are gone. */
  open fun consoleCleared() {}
}
