// Stand-in for the web symbols framework's scope: a set of symbols, by kind.
package com.intellij.webSymbols

import com.intellij.util.containers.Stack
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams

interface WebSymbolsScope {
  fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> = emptyList()

  /** The symbols (or nested scopes) of [qualifiedKind] a query asks for; [scope] holds the scopes the query went through. */
  fun getSymbols(qualifiedKind: WebSymbolQualifiedKind, params: WebSymbolsListSymbolsQueryParams, scope: Stack<WebSymbolsScope>): List<WebSymbolsScope> =
    getSymbols(qualifiedKind)

  /** The symbols named by [qualifiedName]: those of its kind with that name, ignoring case. */
  fun getMatchingSymbols(qualifiedName: WebSymbolQualifiedName, params: WebSymbolsNameMatchQueryParams, scope: Stack<WebSymbolsScope>): List<WebSymbol> =
    getSymbols(qualifiedName.qualifiedKind, object : WebSymbolsListSymbolsQueryParams { override val queryExecutor = params.queryExecutor }, scope)
      .filterIsInstance<WebSymbol>().filter { it.name.equals(qualifiedName.name, ignoreCase = true) }

  /** Whether this scope holds all the symbols of [qualifiedKind]. */
  fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind): Boolean = false
}
