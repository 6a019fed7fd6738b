// Stand-in for the host platform's log of the messages exchanged with an LSP server.
package com.intellij.platform.lsp.impl.connector

interface LspCommunicationLogger {
  fun logIncoming(message: String)
  fun logOutgoing(message: String)
}
