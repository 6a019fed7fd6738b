// Stand-in for the web symbols framework's executor factory: an executor over the scopes that the registered query
// configurators give for a location; a name matches a symbol of the same name, ignoring case.
package com.intellij.webSymbols.query

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind

object WebSymbolsQueryExecutorFactory {
  @JvmStatic
  @JvmOverloads
  fun create(location: PsiElement?, allowResolve: Boolean = true): WebSymbolsQueryExecutor {
    val scopes = ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").extensionList
      .flatMap { it.getScope(location, allowResolve) }
    return object : WebSymbolsQueryExecutor {
      override val location = location
      override var keepUnresolvedTopLevelReferences = false

      override fun runListSymbolsQuery(qualifiedKind: WebSymbolQualifiedKind, expandPatterns: Boolean): List<WebSymbol> =
        scopes.flatMap { it.getSymbols(qualifiedKind) }

      override fun runNameMatchQuery(namespace: String, kind: String, name: String): List<WebSymbol> =
        runListSymbolsQuery(WebSymbolQualifiedKind(namespace, kind), false).filter { it.name.equals(name, ignoreCase = true) }

      override fun hasExclusiveScopeFor(qualifiedKind: WebSymbolQualifiedKind): Boolean = scopes.any { it.isExclusiveFor(qualifiedKind) }
    }
  }
}
