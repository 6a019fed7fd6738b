// Stand-in for the web symbols framework's parameters of a query matching the symbols of a name.
package com.intellij.webSymbols.query

interface WebSymbolsNameMatchQueryParams : WebSymbolsQueryParams
