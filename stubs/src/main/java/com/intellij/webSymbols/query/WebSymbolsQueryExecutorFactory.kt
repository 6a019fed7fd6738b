// Stand-in for the web symbols framework's executor factory: an executor over the scopes that the registered query
// configurators give for a location; a name matches a symbol of the same name, ignoring case.
package com.intellij.webSymbols.query

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.util.containers.Stack
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName

object WebSymbolsQueryExecutorFactory {
  @JvmStatic
  @JvmOverloads
  fun create(location: PsiElement?, allowResolve: Boolean = true): WebSymbolsQueryExecutor {
    val scopes = ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").extensionList
      .flatMap { it.getScope(location, allowResolve) }
    return object : WebSymbolsQueryExecutor {
      override val location = location
      override var keepUnresolvedTopLevelReferences = false

      private val executor = this

      /**
       * expandPatterns is ignored in this stub, unlike the web symbols framework, whose executor
       * expands pattern symbols into the names they match only when it is true.
       */
      override fun runListSymbolsQuery(qualifiedKind: WebSymbolQualifiedKind, expandPatterns: Boolean): List<WebSymbol> {
        val params = object : WebSymbolsListSymbolsQueryParams { override val queryExecutor = executor }
        return scopes.flatMap { it.getSymbols(qualifiedKind, params, Stack()) }.filterIsInstance<WebSymbol>()
      }

      override fun runNameMatchQuery(namespace: String, kind: String, name: String): List<WebSymbol> {
        val params = object : WebSymbolsNameMatchQueryParams { override val queryExecutor = executor }
        return scopes.flatMap { it.getMatchingSymbols(WebSymbolQualifiedName(namespace, kind, name), params, Stack()) }
      }

      override fun hasExclusiveScopeFor(qualifiedKind: WebSymbolQualifiedKind): Boolean = scopes.any { it.isExclusiveFor(qualifiedKind) }
    }
  }
}
