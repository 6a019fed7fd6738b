// Stand-in for the host platform's support of document colors from an LSP server.
package com.intellij.platform.lsp.api.customization

open class LspDocumentColorSupport
