// Stand-in for the web symbols framework's qualified name: a namespace, a kind and a name.
package com.intellij.webSymbols

data class WebSymbolQualifiedName(val namespace: String, val kind: String, val name: String) {
  val qualifiedKind: WebSymbolQualifiedKind get() = WebSymbolQualifiedKind(namespace, kind)

  /** Whether the name is of [qualifiedKind]. */
  fun matches(qualifiedKind: WebSymbolQualifiedKind): Boolean = this.qualifiedKind == qualifiedKind
}
