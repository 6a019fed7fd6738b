// Stand-in for the web symbols framework's API status of a symbol: stable (since a version) or deprecated (with a message).
package com.intellij.webSymbols

interface WebSymbolApiStatus {
  interface Deprecated : WebSymbolApiStatus {
    fun getMessage(): String?
  }

  interface Stable : WebSymbolApiStatus {
    fun getSince(): String? = null

    /** Stable, with no version given. */
    companion object : Stable
  }
}
