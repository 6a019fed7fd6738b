package com.intellij.lang.javascript.service.protocol

/** Receives the answer to a command; null when the command was cancelled or the service went away. */
fun interface JSLanguageServiceAnswerConsumer {
  /**
   * Implementations must handle null; a failed command arrives as a message with "error", not as
   * null.
   */
  fun consume(message: JSLanguageServiceAnswer?)
}
