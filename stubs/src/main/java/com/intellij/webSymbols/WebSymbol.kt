// Stand-in for the web symbols framework's symbol: a named thing of a kind in a namespace, with properties.
package com.intellij.webSymbols

interface WebSymbol {
  val namespace: String
  val kind: String
  val name: String
  val properties: Map<String, Any> get() = emptyMap()
  /** Whether the symbol only extends others of its name. */
  val extension: Boolean get() = false

  companion object {
    @JvmField val JS_SYMBOLS = WebSymbolQualifiedKind("js", "symbols")
    @JvmField val JS_PROPERTIES = WebSymbolQualifiedKind("js", "properties")
    @JvmField val JS_STRING_LITERALS = WebSymbolQualifiedKind("js", "string-literals")
  }
}
