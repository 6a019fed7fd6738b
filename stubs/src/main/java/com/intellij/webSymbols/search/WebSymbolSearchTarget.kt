// Stand-in for the web symbols framework's find-usages target of a symbol.
package com.intellij.webSymbols.search

import com.intellij.webSymbols.WebSymbol

interface WebSymbolSearchTarget {
  companion object {
    /**
     * The symbol is ignored here, unlike the framework's target, which keeps it.
     */
    @JvmStatic fun create(symbol: WebSymbol): WebSymbolSearchTarget = object : WebSymbolSearchTarget {}
  }
}
