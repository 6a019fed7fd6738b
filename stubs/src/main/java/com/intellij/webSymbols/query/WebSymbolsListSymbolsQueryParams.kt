// Stand-in for the web symbols framework's parameters of a query listing the symbols of a kind.
package com.intellij.webSymbols.query

interface WebSymbolsListSymbolsQueryParams : WebSymbolsQueryParams
