// Stand-in for the web symbols framework's qualified kind: a namespace and a kind.
package com.intellij.webSymbols

data class WebSymbolQualifiedKind(val namespace: String, val kind: String) {
  /** The qualified name of the symbol named [name] of this kind. */
  fun withName(name: String): WebSymbolQualifiedName = WebSymbolQualifiedName(namespace, kind, name)
}
