/*
 * Attaches one listener to a service's process handler so that each chunk of process output lands
 * in the tool window console, tagged with the console id; disconnecting detaches it and can also
 * clear the console.
 */
package com.intellij.lang.javascript.service

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/** Prints a service process's output to the console of its tool window, under [consoleId]. */
class JSLanguageServiceProcessConnector(private val project: Project, private val consoleId: String,
                                        private val toolWindowManager: JSLanguageServiceToolWindowManager) : JSLanguageServiceQueue.ProcessConnector {
  private var handler: ProcessHandler? = null
  /**
   * A single listener instance is kept so the very one added on connect can be removed on
   * disconnect.
   */
  private val listener = object : ProcessListener {
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      toolWindowManager.console.add("[$consoleId] ${event.text}")
    }
  }

  override fun connectToProcessHandler(handler: ProcessHandler) {
    this.handler = handler
    handler.addProcessListener(listener)
  }

  override fun disconnectFromProcessHandler(closeAssociatedConsoleView: Boolean) {
    // With no handler connected this removes nothing, and the console is still cleared when asked.
    handler?.removeProcessListener(listener)
    handler = null
    if (closeAssociatedConsoleView) toolWindowManager.console.clear()
  }
}
