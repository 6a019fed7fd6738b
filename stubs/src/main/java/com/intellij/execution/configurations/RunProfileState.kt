// Stand-in for the host platform's prepared run of a configuration.
package com.intellij.execution.configurations

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.runners.ProgramRunner

interface RunProfileState {
  fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult?
}
