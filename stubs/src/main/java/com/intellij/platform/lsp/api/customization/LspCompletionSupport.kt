// Stand-in for the host platform's support of completion from an LSP server: on, with the platform's defaults.
package com.intellij.platform.lsp.api.customization

open class LspCompletionSupport
