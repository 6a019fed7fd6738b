package com.intellij.javascript.debugger.console

/** A message of the VM's console, printed through a builder. */
fun interface ConsoleMessage {
  /**
   * Adds the message's text to the builder; the caller decides when it is flushed.
   */
  fun print(builder: ConsoleMessageBuilder)
}
