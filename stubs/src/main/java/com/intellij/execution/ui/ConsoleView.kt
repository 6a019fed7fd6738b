// Stand-in for the host platform's text console of a run.
package com.intellij.execution.ui

interface ConsoleView : ExecutionConsole {
  fun print(text: String)

  /** Prints [text] in the style of [contentType]. */
  fun print(text: String, contentType: ConsoleViewContentType) = print(text)
}
