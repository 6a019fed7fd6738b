// Stand-in for the host platform's parameters of a web-symbols query.
package com.intellij.webSymbols.query

interface WebSymbolsQueryParams {
  val queryExecutor: WebSymbolsQueryExecutor
}
