// Stand-in for the web symbols framework's rename target of a symbol.
package com.intellij.webSymbols.refactoring

import com.intellij.webSymbols.WebSymbol

interface WebSymbolRenameTarget {
  companion object {
    /**
     * The symbol is ignored here, unlike the framework's target, which keeps it.
     */
    @JvmStatic fun create(symbol: WebSymbol): WebSymbolRenameTarget = object : WebSymbolRenameTarget {}
  }
}
