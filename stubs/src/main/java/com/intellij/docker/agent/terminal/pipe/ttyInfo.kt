// Stand-in for the container plugin's titled steps: the title goes to the printer of the context, if any, then the step runs.
package com.intellij.docker.agent.terminal.pipe

import kotlin.coroutines.coroutineContext

suspend fun <T> executeWithTtyInfoIfPossible(title: String, block: suspend () -> T): T {
  DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printInfo(title)
  return block()
}

suspend fun <T> DockerTerminalPipe.executeWithTtyInfo(title: String, block: suspend () -> T): T {
  printInfo(title)
  return block()
}
