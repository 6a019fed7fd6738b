// Stand-in for the host platform's source of an LSP server's message log; null logs nothing.
package com.intellij.platform.lsp.impl.connector

interface LspCommunicationLoggerProvider {
  fun createCommunicationLogger(): LspCommunicationLogger?
}
