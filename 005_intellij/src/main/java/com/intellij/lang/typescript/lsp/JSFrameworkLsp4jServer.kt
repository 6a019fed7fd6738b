package com.intellij.lang.typescript.lsp

import org.eclipse.lsp4j.services.LanguageServer

/** The LSP server of a JavaScript framework, as lsp4j speaks to it. */
interface JSFrameworkLsp4jServer : LanguageServer
