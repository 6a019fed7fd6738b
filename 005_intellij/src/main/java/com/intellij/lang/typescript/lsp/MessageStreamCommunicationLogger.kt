package com.intellij.lang.typescript.lsp

import com.intellij.lang.javascript.service.MessageStreamLogger
import com.intellij.platform.lsp.impl.connector.LspCommunicationLogger

/** Logs an LSP server's messages to the service's message log. */
class MessageStreamCommunicationLogger(private val logger: MessageStreamLogger) : LspCommunicationLogger {
  /**
   * Incoming messages come from the server, and outgoing ones go to it.
   */
  override fun logIncoming(message: String) = logger.logInbound(message)
  override fun logOutgoing(message: String) = logger.logOutbound(message)
}
