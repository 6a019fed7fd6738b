package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.utils.asSingleSymbol
import com.intellij.webSymbols.utils.hasOnlyExtensions

/** The JS property a property of an object literal names, queried where the literal stands; null when none or several match. */
fun JSProperty.getSymbolForProperty(): WebSymbol? =
  name?.takeIf { it.isNotEmpty() }?.let { matchSingle(WebSymbolsQueryExecutorFactory.create(parent), WebSymbol.JS_PROPERTIES.withName(it)) }

/**
 * The symbol a reference names, with the executor that matched it: `q.name` is a JS property of `q`, a bare `name` a
 * JS symbol where the reference stands.
 */
fun JSReferenceExpression.matchJSSymbol(): Pair<WebSymbol, WebSymbolsQueryExecutor>? {
  // A missing or empty name matches nothing.
  val name = referenceName?.takeIf { it.isNotEmpty() } ?: return null
  // For `q.name` the query runs at q, so the scopes there are q's; a bare name is queried where
  // the reference stands.
  val executor = WebSymbolsQueryExecutorFactory.create(qualifier ?: this)
  val kind = if (qualifier != null) WebSymbol.JS_PROPERTIES else WebSymbol.JS_SYMBOLS
  // The executor is returned with the symbol, so callers query further from the same place.
  return matchSingle(executor, kind.withName(name))?.let { it to executor }
}

/**
 * A result made only of extensions counts as no match.
 */
private fun matchSingle(executor: WebSymbolsQueryExecutor, name: WebSymbolQualifiedName): WebSymbol? =
  executor.runNameMatchQuery(name).takeIf { !it.hasOnlyExtensions() }?.asSingleSymbol()

/** The kind of implicit element a JS symbol of this kind declares. */
internal fun WebSymbolJsKind.toImplicitElementKind(): JSImplicitElement.Type = when (this) {
  WebSymbolJsKind.Function -> JSImplicitElement.Type.Function
  WebSymbolJsKind.Method -> JSImplicitElement.Type.Method
  // Several symbol kinds share one element kind: enums go with classes, types and aliases with
  // interfaces, modules with namespaces, object literals with variables.
  WebSymbolJsKind.Class, WebSymbolJsKind.Enum -> JSImplicitElement.Type.Class
  WebSymbolJsKind.Interface, WebSymbolJsKind.Type, WebSymbolJsKind.Alias -> JSImplicitElement.Type.Interface
  WebSymbolJsKind.Namespace, WebSymbolJsKind.Module -> JSImplicitElement.Type.Namespace
  WebSymbolJsKind.Property -> JSImplicitElement.Type.Property
  WebSymbolJsKind.Variable, WebSymbolJsKind.ObjectLiteral -> JSImplicitElement.Type.Variable
}
