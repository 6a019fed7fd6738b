// Stand-in for the host platform's web-symbols query executor: the element a query is made at, and the queries over
// the symbol scopes found for it.
package com.intellij.webSymbols.query

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem

interface WebSymbolsQueryExecutor {
  val location: PsiElement?

  /** The names a symbol name is looked up under; the name itself by default. */
  val namesProvider: WebSymbolNamesProvider get() = object : WebSymbolNamesProvider {
    override fun getNames(qualifiedName: WebSymbolQualifiedName, target: WebSymbolNamesProvider.Target) = listOf(qualifiedName.name)
  }

  /** The framework of the location; null for none. */
  val framework: String? get() = null

  /** Whether a name that matches nothing still yields a reference (to report it unresolved). */
  var keepUnresolvedTopLevelReferences: Boolean
    get() = false
    set(value) {}

  fun runNameMatchQuery(namespace: String, kind: String, name: String): List<WebSymbol> = emptyList()

  fun runNameMatchQuery(qualifiedName: WebSymbolQualifiedName): List<WebSymbol> =
    runNameMatchQuery(qualifiedName.namespace, qualifiedName.kind, qualifiedName.name)

  fun runListSymbolsQuery(qualifiedKind: WebSymbolQualifiedKind, expandPatterns: Boolean): List<WebSymbol> = emptyList()

  /** Hands [consumer] a completion item for each symbol of [qualifiedKind] whose name starts with [name]. */
  fun processCompletionQueryResults(result: CompletionResultSet, qualifiedKind: WebSymbolQualifiedKind,
                                    name: String, position: Int, location: PsiElement,
                                    consumer: (WebSymbolCodeCompletionItem) -> Unit) =
    runListSymbolsQuery(qualifiedKind, true).filter { it.name.startsWith(name, ignoreCase = true) }
      .forEach { consumer(WebSymbolCodeCompletionItem.create(it.name, it)) }

  /** Whether a scope holds all the symbols of [qualifiedKind]: then no other can match. */
  fun hasExclusiveScopeFor(qualifiedKind: WebSymbolQualifiedKind): Boolean = false
}
