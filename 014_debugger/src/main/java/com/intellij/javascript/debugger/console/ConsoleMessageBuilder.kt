package com.intellij.javascript.debugger.console

/** Builds one console message; [flush] shows it. */
interface ConsoleMessageBuilder {
  fun append(text: String)

  /**
   * Text from several [append] calls shows as one message.
   */
  fun flush()
}
