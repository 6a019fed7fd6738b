package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory

/** The type that web symbols add to an expression: the JS properties the symbol scopes give where [context] stands. */
class JSWebSymbolsAdditionalType(private val context: PsiElement, source: JSTypeSource) : JSTypeImpl(source) {
  /**
   * Each call queries again where context stands; nothing is kept between calls.
   */
  fun hasProperty(name: String): Boolean =
    WebSymbolsQueryExecutorFactory.create(context).runNameMatchQuery(WebSymbol.JS_PROPERTIES.withName(name)).isNotEmpty()

  /**
   * Example: properties a and b print as "{a; b}", none as "{}".
   */
  override fun getTypeText(): String =
    WebSymbolsQueryExecutorFactory.create(context).runListSymbolsQuery(WebSymbol.JS_PROPERTIES, false)
      .joinToString("; ", "{", "}") { it.name }
}
