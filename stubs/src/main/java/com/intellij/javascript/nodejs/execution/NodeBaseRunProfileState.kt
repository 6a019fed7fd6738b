// Stand-in for the Node.js plugin's prepared run of a Node configuration: start the process (debugged or not), then
// make the result the run shows.
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ProgramRunner
import com.intellij.javascript.debugger.CommandLineDebugConfigurator

interface NodeBaseRunProfileState : RunProfileState {
  fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler

  fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult

  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
    val processHandler = startProcess(null)
    val result = createExecutionResult(processHandler)
    processHandler.startNotify()
    return result
  }
}
