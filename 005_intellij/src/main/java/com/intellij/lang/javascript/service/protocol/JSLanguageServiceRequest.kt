package com.intellij.lang.javascript.service.protocol

/** One line sent to the service: the command's name, its arguments, the session id and the sequence number of the answer. */
class JSLanguageServiceRequest(command: JSLanguageServiceCommand, @JvmField val arguments: JSLanguageServiceObject, @JvmField val id: Long, @JvmField val seq: Int) {
  /**
   * Only the name is kept; the command object is not part of what gets serialized.
   */
  @JvmField val command: String = command.command
}
