// Stand-in for the host platform's result of starting a run: the console it shows and the process it runs.
package com.intellij.execution

import com.intellij.execution.ui.ExecutionConsole

interface ExecutionResult {
  val executionConsole: ExecutionConsole?
  val processHandler: com.intellij.execution.process.ProcessHandler?
}
