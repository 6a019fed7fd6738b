package com.intellij.javascript.debugger.console

import org.jetbrains.debugger.Vm

/** Prints the messages of a VM's console. */
interface ConsolePrinter {
  var enabled: Boolean

  /** A message made from [messageData] by [messageFactory]; a repeat of the last data only counts it again. */
  suspend fun <T : Any> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: (T) -> ConsoleMessage)

  suspend fun submitMessage(vm: Vm, flushNow: Boolean, block: ConsoleMessageBuilder.() -> Unit)

  /**
   * After a clear, a message equal to the last one before it prints as a new line, not as a
   * repeat.
   */
  suspend fun clear()

  suspend fun start()

  suspend fun stop()
}
