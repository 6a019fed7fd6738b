// Stand-in for the host platform's text console of a run.
package com.intellij.execution.ui

interface ConsoleView : ExecutionConsole {
  fun print(text: String)
}
