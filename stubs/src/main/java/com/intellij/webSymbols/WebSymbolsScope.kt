// Stand-in for the web symbols framework's scope: a set of symbols, by kind.
package com.intellij.webSymbols

interface WebSymbolsScope {
  fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol>

  /** Whether this scope holds all the symbols of [qualifiedKind]. */
  fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind): Boolean = false
}
