/*
 * Resolves a JavaScript string literal to a web symbol. Inside an indexed access such as obj["x"],
 * the text is looked up as a property of the qualifier. Otherwise it is looked up as a
 * string-literal symbol in the literal's own context. When the query finds nothing usable but a
 * scope claims exclusive ownership of string literals, a placeholder symbol is returned so the
 * reference is reported as unresolved.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.references.PsiWebSymbolReferenceProvider
import com.intellij.webSymbols.utils.asSingleSymbol
import com.intellij.webSymbols.utils.hasOnlyExtensions

class JSWebSymbolLiteralExpressionReferenceProvider : PsiWebSymbolReferenceProvider<JSLiteralExpression> {
  /**
   * The name starts one character in, after the opening quote.
   */
  override fun getReferencedSymbolNameOffset(psiElement: JSLiteralExpression): Int =
    1

  override fun getReferencedSymbol(psiElement: JSLiteralExpression): WebSymbol? {
    if (!psiElement.isStringLiteral) return null
    // Non-string literals such as 42, and empty strings such as "", resolve to nothing.
    val literalName = psiElement.stringValue?.takeIf { it.isNotEmpty() } ?: return null
    val context: PsiElement
    val kind: String
    psiElement.parent.let { parent ->
      if (parent is JSIndexedPropertyAccessExpression) {
        // indexed property access
        kind = "properties"
        // For obj["x"] the query runs against obj, and an access without a qualifier yields null.
        context = parent.qualifier ?: return null
      }
      else {
        kind = "string-literals"
        context = psiElement
      }
    }
    val registry = WebSymbolsQueryExecutorFactory.create(context)
    // Unresolved references are kept only for plain string literals that an exclusive scope owns.
    if (kind == "string-literals" && registry.hasExclusiveScopeFor(WebSymbol.JS_STRING_LITERALS)) {
      registry.keepUnresolvedTopLevelReferences = true
    }
    val queryResult = registry.runNameMatchQuery("js", kind, literalName)
      .takeIf { it.isNotEmpty() && !it.hasOnlyExtensions() }
    return queryResult
             ?.asSingleSymbol()
           ?: if (kind == "string-literals" && registry.hasExclusiveScopeFor(WebSymbol.JS_STRING_LITERALS))
             unresolvedSymbol(WebSymbol.JS_STRING_LITERALS, literalName, registry.framework)
           else null
  }

}

/** A symbol of [qualifiedKind] named [name] that no scope defines: the reference it stands for is reported unresolved. */
private fun unresolvedSymbol(qualifiedKind: WebSymbolQualifiedKind, name: String, framework: String?): WebSymbol =
  object : WebSymbol {
    override val namespace = qualifiedKind.namespace
    override val kind = qualifiedKind.kind
    override val name = name
    // Holds a single "framework" entry when the registry reports a framework, and is empty
    // otherwise.
    override val properties: Map<String, Any> = listOfNotNull(framework?.let { "framework" to it }).toMap()
  }
