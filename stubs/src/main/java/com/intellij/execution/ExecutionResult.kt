// Stand-in for the host platform's result of starting a run: the console it shows.
package com.intellij.execution

import com.intellij.execution.ui.ExecutionConsole

interface ExecutionResult {
  val executionConsole: ExecutionConsole?
}
