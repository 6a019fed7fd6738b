package com.intellij.lang.typescript.lsp

import com.intellij.platform.lsp.api.customization.LspCompletionSupport

/** Completion from a TypeScript-based LSP server, as the platform gives it. */
open class BaseLspTypeScriptServiceCompletionSupport : LspCompletionSupport()
