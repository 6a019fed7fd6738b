// Stand-in for the web symbols framework's origin of a symbol: the framework or library that defines it.
package com.intellij.webSymbols

interface WebSymbolOrigin {
  val library: String? get() = null

  companion object {
    private val EMPTY = object : WebSymbolOrigin {}

    @JvmStatic fun empty(): WebSymbolOrigin = EMPTY
  }
}
