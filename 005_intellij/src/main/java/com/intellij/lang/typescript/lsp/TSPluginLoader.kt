package com.intellij.lang.typescript.lsp

/** Finds the tsserver plugin package a framework service loads into TypeScript (as an LSP server package is found). */
open class TSPluginLoader(packageName: String, entryPath: String) : LspServerLoader(packageName, entryPath)
