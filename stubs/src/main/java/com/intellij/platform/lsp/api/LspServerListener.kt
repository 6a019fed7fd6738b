// Stand-in for the host platform's listener of an LSP server: told when it answered initialize and when it stopped.
package com.intellij.platform.lsp.api

import org.eclipse.lsp4j.InitializeResult

interface LspServerListener {
  fun serverInitialized(params: InitializeResult) {}
  fun serverStopped(shutdownNormally: Boolean) {}
}
