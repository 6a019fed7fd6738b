// Stand-in for the web symbols framework's provider of the names a symbol name stands for.
package com.intellij.webSymbols.query

import com.intellij.webSymbols.WebSymbolQualifiedName

interface WebSymbolNamesProvider {
  /** The names [qualifiedName] is looked up or shown under, for [target]. */
  fun getNames(qualifiedName: WebSymbolQualifiedName, target: Target): List<String>

  enum class Target { NAMES_QUERY }
}
