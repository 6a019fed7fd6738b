// Stand-in for the web symbols framework's helpers on query results.
package com.intellij.webSymbols.utils

import com.intellij.webSymbols.WebSymbol

/** The one symbol of the list; null when it holds none or several. */
fun List<WebSymbol>.asSingleSymbol(): WebSymbol? = singleOrNull()

/** Whether every symbol only extends another (defines nothing by itself). */
fun List<WebSymbol>.hasOnlyExtensions(): Boolean = all { it.extension }
