// Stand-in for the web symbols framework's helpers, as Java calls them.
package com.intellij.webSymbols.utils

import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind

object WebSymbolUtils {
  @JvmStatic fun getQualifiedKind(symbol: WebSymbol): WebSymbolQualifiedKind = symbol.qualifiedKind
}
