package com.intellij.ml.inline.completion.impl.logs.validation

/** Tells which log messages may be sent in usage statistics; registered as `com.intellij.allowedLogMessage`. */
interface LogMessageValidator {
  /**
   * False keeps the message out of usage statistics.
   */
  fun isMessageAllowed(message: String): Boolean
}
