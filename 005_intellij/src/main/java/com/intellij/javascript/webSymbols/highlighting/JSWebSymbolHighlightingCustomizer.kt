/*
 * Picks editor text attributes for web symbols in the "js" namespace by mapping each symbol to a
 * JavaScript highlighter key, and returns null for every other namespace. It first resolves a
 * highlighter that matches the host element's language, then branches on the symbol's qualified
 * kind. JS symbols get a key based on their JavaScript kind, and JS properties always get the
 * instance-member-variable key. A level above zero always highlights; at level zero, the two
 * private predicates decide whether the host element is highlighted.
 */
package com.intellij.javascript.webSymbols.highlighting

import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.highlighting.WebSymbolHighlightingCustomizer
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.utils.qualifiedKind

class JSWebSymbolHighlightingCustomizer : WebSymbolHighlightingCustomizer {

  override fun getSymbolTextAttributes(host: PsiExternalReferenceHost, symbol: WebSymbol, level: Int): TextAttributesKey? {
    if (symbol.namespace != "js") {
      return null
    }
    // The highlighter is resolved from the host, so mapped keys follow that language's or
    // dialect's colour scheme.
    val highlighter = getJSHighlighterFor(host)
    val qualifiedKind = symbol.qualifiedKind
    when (qualifiedKind) {
      WebSymbol.JS_SYMBOLS -> {
        if (level > 0 || shouldHighlightSymbol(host)) {
          // The kind comes from the first match: a WebSymbolJsKind in "kind", then a
          // "js-symbol-kind" string matched case-insensitively to an enum name (for example
          // "FUNCTION" gives Function and so JS_LOCAL_FUNCTION), then Property for property kinds
          // or Variable otherwise.
          return when (symbol.properties["kind"] as? WebSymbolJsKind
                       ?: (symbol.properties["js-symbol-kind"] as? String)?.let { name ->
                         WebSymbolJsKind.entries.firstOrNull { it.name.equals(name, true) }
                       } ?: if (symbol.qualifiedKind == WebSymbol.JS_PROPERTIES) WebSymbolJsKind.Property else WebSymbolJsKind.Variable) {
            WebSymbolJsKind.ObjectLiteral -> highlighter.getMappedKey(JSHighlighter.JS_LOCAL_VARIABLE)
            WebSymbolJsKind.Variable -> highlighter.getMappedKey(JSHighlighter.JS_LOCAL_VARIABLE)
            WebSymbolJsKind.Function -> highlighter.getMappedKey(JSHighlighter.JS_LOCAL_FUNCTION)
            WebSymbolJsKind.Namespace -> highlighter.getMappedKey(JSHighlighter.JS_GLOBAL_VARIABLE)
            WebSymbolJsKind.Class -> highlighter.getMappedKey(JSHighlighter.JS_CLASS)
            WebSymbolJsKind.Interface -> highlighter.getMappedKey(JSHighlighter.JS_INTERFACE)
            WebSymbolJsKind.Property -> highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE)
            WebSymbolJsKind.Method -> highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION)
            WebSymbolJsKind.Enum -> highlighter.getMappedKey(JSHighlighter.JS_CLASS)
            WebSymbolJsKind.Alias -> highlighter.getMappedKey(JSHighlighter.JS_TYPE_ALIAS)
            WebSymbolJsKind.Module -> highlighter.getMappedKey(JSHighlighter.JS_LOCAL_VARIABLE)
            WebSymbolJsKind.Type -> highlighter.getMappedKey(JSHighlighter.JS_TYPE_ALIAS)
          }
        }
      }
      WebSymbol.JS_PROPERTIES -> {
        if (level > 0 || shouldHighlightProperty(host)) {
          return highlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE)
        }
      }
    }
    // Reached for other qualified kinds, or at level zero when the host is excluded.
    return null;
  }

  private fun shouldHighlightSymbol(host: PsiExternalReferenceHost): Boolean {
    // At level zero, reference expressions are skipped.
    return host !is JSReferenceExpression
  }

  private fun shouldHighlightProperty(host: PsiExternalReferenceHost): Boolean {
    // At level zero, reference expressions, properties and literals directly inside an indexed
    // access such as obj["x"] are skipped.
    return host !is JSReferenceExpression
           && (host !is JSLiteralExpression || host.parent !is JSIndexedPropertyAccessExpression)
           && host !is JSProperty
  }

}
