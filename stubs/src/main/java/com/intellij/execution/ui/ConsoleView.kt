// Stand-in for the host platform's text console of a run.
package com.intellij.execution.ui

import com.intellij.execution.filters.Filter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.util.Key

interface ConsoleView : ExecutionConsole {
  fun print(text: String)

  /** Prints what the process prints. */
  fun attachToProcess(processHandler: ProcessHandler) {
    processHandler.addProcessListener(object : ProcessListener {
      // Output type is dropped; the platform styles each type.
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) = print(event.text)
    })
  }

  /** A console that keeps no text has nothing to clear. */
  fun clear() {}

  /** A console that doesn't look for hyperlinks ignores filters. */
  fun addMessageFilter(filter: Filter) {}

  /** Prints [text] in the style of [contentType]. */
  fun print(text: String, contentType: ConsoleViewContentType) = print(text)
}
