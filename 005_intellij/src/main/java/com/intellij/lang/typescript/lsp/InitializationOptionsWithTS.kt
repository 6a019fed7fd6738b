package com.intellij.lang.typescript.lsp

/** The initialization options of a framework LSP server: {"typescript": {"tsdk": <the TypeScript lib folder>}}. */
class InitializationOptionsWithTS(tsdk: String) {
  class TypeScript(val tsdk: String)

  /**
   * The property names are the option keys, so renaming one changes the options sent.
   */
  val typescript = TypeScript(tsdk)
}
