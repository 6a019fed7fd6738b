package com.intellij.javascript.debugger

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import org.jetbrains.debugger.connection.VmConnection

/** Starts a debug session of [project] through the debugger manager, as a debug run does, with a JavaScript debug process over [connection]. */
fun <C : VmConnection<*>> startDebugProcess(project: Project, connection: C): JavaScriptDebugProcess<C> {
  // Set by the starter while startSession runs. Reading it unset would throw
  // UninitializedPropertyAccessException.
  lateinit var process: JavaScriptDebugProcess<C>
  XDebuggerManager.getInstance(project).startSession(ExecutionEnvironment(Executor("Debug"), project), object : XDebugProcessStarter() {
    override fun start(session: XDebugSession) = JavaScriptDebugProcess(session, connection).also { process = it }
  })
  return process
}
