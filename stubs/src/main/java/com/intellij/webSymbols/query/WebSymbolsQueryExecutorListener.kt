// Stand-in for the host platform's listener of web-symbols queries: told before and after each.
package com.intellij.webSymbols.query

interface WebSymbolsQueryExecutorListener {
  fun beforeQuery(queryParams: WebSymbolsQueryParams)
  fun afterQuery(queryParams: WebSymbolsQueryParams)
}
