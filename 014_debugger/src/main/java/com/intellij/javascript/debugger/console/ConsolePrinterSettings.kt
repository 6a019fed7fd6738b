package com.intellij.javascript.debugger.console

/** How a console printer tells a repeated message: equal message data. */
open class ConsolePrinterSettings {
  /**
   * A null last message never counts as a repeat, even when the new data is also null.
   */
  open fun messageDataEquals(lastMessageData: Any?, messageData: Any?): Boolean = lastMessageData != null && lastMessageData == messageData
}
