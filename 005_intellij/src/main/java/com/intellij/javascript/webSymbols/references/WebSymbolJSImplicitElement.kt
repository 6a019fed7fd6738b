/*
 * Wraps a web symbol as a TypeScript-language local implicit element, so that JavaScript
 * resolution can treat it like a declared variable, property or function. createFrom picks the
 * anchor element, the subclass and the equivalence flag. The type and kind are derived from the
 * symbol's type, its required flag and its properties. Equality combines the symbol, the anchor
 * and the equivalence flag.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterItem
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl
import com.intellij.lang.javascript.psi.stubs.TypeScriptMergedTypeImplicitElement
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil
import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.utils.qualifiedKind
import java.util.Objects

/**
 * The constructor is private, so instances come only from createFrom, which always supplies a
 * non-null provider.
 */
open class WebSymbolJSImplicitElement private constructor(
  val symbol: WebSymbol,
  provider: PsiElement,
  private val equivalentToProvider: Boolean = false,
) : JSLocalImplicitElementImpl(
  symbol.name,
  computeJsType(symbol),
  provider,
  computeJsKind(symbol).toImplicitElementKind()) {

  companion object {

    internal fun createFrom(
      symbol: WebSymbol,
      context: PsiElement,
    ): WebSymbolJSImplicitElement {
      // equivalentToProvider is true only when the symbol has a PSI source. In that case
      // isEquivalentTo matches that source element itself.
      val source = (symbol as? PsiSourcedWebSymbol)?.source
      val jsKind = computeJsKind(symbol)
      val provider = source ?: context
      // Symbols of kind Function get the subclass that implements JSFunctionItem, which exposes
      // parameters and a return type.
      return if (jsKind == WebSymbolJsKind.Function)
        WebSymbolJSImplicitFunction(symbol, provider, source != null)
      else
        WebSymbolJSImplicitElement(symbol, provider, source != null)
    }

    private fun computeJsType(symbol: WebSymbol): JSType? =
      (symbol.type as? JSType)
        .let {
          // Only an explicit required == false adds undefined, so a string type becomes string |
          // undefined. A null required value keeps the type unchanged.
          if (symbol.required == false)
            JSTypeGuardUtil.wrapWithUndefined(it, null)
          else it
        }
        ?.copyWithStrict(true)

    /**
     * The lookup tries three sources in order. First comes a WebSymbolJsKind stored under "kind".
     * Next comes a "js-symbol-kind" string matched case-insensitively, so "function" gives
     * Function. Last, the kind is Property for JS properties and Variable for everything else.
     */
    private fun computeJsKind(symbol: WebSymbol): WebSymbolJsKind =
      symbol.properties["kind"] as? WebSymbolJsKind
      ?:
      (symbol.properties["js-symbol-kind"] as? String)?.let { kind ->
        WebSymbolJsKind.entries.firstOrNull { it.name.equals(kind, true) }
      }
      ?:
      if (symbol.qualifiedKind == WebSymbol.JS_PROPERTIES) WebSymbolJsKind.Property
      else WebSymbolJsKind.Variable
  }

  override fun isConst(): Boolean =
    symbol.properties["read-only"] == true

  override val textRange: TextRange get() =
    myProvider!!.textRange

  override val language: Language get() =
    JavaScriptSupportLoader.TYPESCRIPT

  override fun isEquivalentTo(another: PsiElement?): Boolean =
    when (another) {
      is WebSymbolJSImplicitElement -> equals(another)
      is TypeScriptMergedTypeImplicitElement -> equals(another.explicitElement)
      else -> equivalentToProvider && myProvider!! == another
    }

  override fun equals(other: Any?): Boolean =
    other is WebSymbolJSImplicitElement
    && other.symbol == symbol
    && other.myProvider == myProvider
    && other.equivalentToProvider == equivalentToProvider

  override fun hashCode(): Int =
    Objects.hash(symbol, myProvider, equivalentToProvider)

  /**
   * Function view of a symbol, with its signature read from the element's JS type.
   */
  private class WebSymbolJSImplicitFunction(
    symbol: WebSymbol,
    provider: PsiElement,
    equivalentToProvider: Boolean,
  ) : WebSymbolJSImplicitElement(symbol, provider, equivalentToProvider), JSFunctionItem {

    // Nullable parts are stripped first, so (() => void) | undefined yields the function type. If
    // the substituted type is not a function, the result is null, the return type is null and
    // there are no parameters.
    private val functionType: JSFunctionType? by lazy(LazyThreadSafetyMode.PUBLICATION) {
      jsType
        ?.let { JSTypeUtils.removeNullableComponents(it) }
        ?.let {
          (it.substitute() as? JSFunctionType)
        }
    }

    override fun getReturnTypeStructure(): JSTypeStructure? =
      returnType

    override fun getReturnType(): JSType? =
      functionType?.returnType

    override fun getParameterVariables(): Array<JSParameterItem> =
      parameters

    override fun getParameters(): Array<JSParameterItem> =
      functionType?.parameters?.toTypedArray() ?: emptyArray()

    override fun isGetProperty(): Boolean =
      false

    override fun isSetProperty(): Boolean =
      false

    override fun isReferencesArguments(): Boolean =
      false

    override fun isOverride(): Boolean =
      false
  }
}
