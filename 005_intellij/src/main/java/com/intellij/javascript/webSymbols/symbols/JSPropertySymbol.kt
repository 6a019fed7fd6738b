/*
 * Resolves the JS properties of a web symbol's type into JSPropertySymbol instances. Name lookups
 * expand the queried name through an optional names provider and pass the candidates to
 * resolveJSProperty, which yields at most one symbol. Listing wraps each property of the type's
 * record form. Both entry points answer only for the JS_PROPERTIES kind and return empty lists for
 * any other kind.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl
import com.intellij.lang.javascript.psi.types.JSNotARecordType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.model.Pointer
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.query.WebSymbolNamesProvider

fun WebSymbol.getMatchingJSPropertySymbols(name: String, namesProvider: WebSymbolNamesProvider?): List<JSPropertySymbol> =
  getMatchingJSPropertySymbols(WebSymbol.JS_PROPERTIES.withName(name), namesProvider)

/**
 * The names provider's result is used only when it is non-empty; otherwise the query name alone is
 * the single candidate, so the result has zero or one element.
 */
fun WebSymbol.getMatchingJSPropertySymbols(qualifiedName: WebSymbolQualifiedName, namesProvider: WebSymbolNamesProvider?): List<JSPropertySymbol> =
  if (qualifiedName.matches(WebSymbol.JS_PROPERTIES)) {
    (namesProvider
       ?.getNames(qualifiedName, WebSymbolNamesProvider.Target.NAMES_QUERY)
       ?.takeIf { it.isNotEmpty() }
     ?: listOf(qualifiedName.name))
      .let { resolveJSProperty(this, it) }
      .let(::listOfNotNull)
  } else emptyList()

fun WebSymbol.getJSPropertySymbols(qualifiedKind: WebSymbolQualifiedKind): List<JSPropertySymbol> =
  if (qualifiedKind == WebSymbol.JS_PROPERTIES) getJSPropertySymbols() else emptyList()

fun WebSymbol.getJSPropertySymbols(): List<JSPropertySymbol> {
  // Reads the property once into a local, so the cast and the calls below all work on one value.
  val type = type
  return (type as? JSType)?.asRecordType()?.properties?.map { JSPropertySymbol(it, this) } ?: emptyList()
}

/**
 * Resolution order: no candidates gives null; a type with no record form gives null; an unknown or
 * any type accepts the first candidate with no type or source; otherwise the first candidate with
 * a property signature wins, then a string indexer under the first name, else null. Example:
 * candidates fooBar and foo-bar on a type declaring only fooBar resolve to the fooBar signature.
 */
private fun resolveJSProperty(receiver: WebSymbol, nameCandidates: List<String>): JSPropertySymbol? {
  val defaultName = nameCandidates.getOrNull(0) ?: return null
  // Treating any as unknown lets every name match, as it does with no type at all.
  val jsType = (receiver.type as? JSType)?.substitute()
                ?.takeIf { it !is JSAnyType }
  if (jsType != null && JSCompositeTypeImpl.hasNoRecordType(jsType))
    return null

  val type = jsType?.asRecordType()
               ?.takeIf { it !is JSNotARecordType } ?: return JSPropertySymbol(defaultName, receiver)
  return nameCandidates.asSequence()
           .mapNotNull { type.findPropertySignature(it) }
           .map { JSPropertySymbol(it, receiver) }
           .firstOrNull()
         ?: type.findIndexer(JSStringType::class.java)?.let { JSPropertySymbol(defaultName, it, receiver) }
}

/**
 * Returns null for a property that has no name.
 */
fun JSProperty.asWebSymbol(): JSPropertyPsiSymbol? {
  return name?.let { JSPropertyPsiSymbol(it, this) }
}

/**
 * A JS property of [receiver]'s type: one a property signature declares, one a string indexer allows, or (the type
 * unknown) any name.
 */
class JSPropertySymbol private constructor(override val name: String, private val jsType: JSType?, source: JSElement?,
                                           val receiver: WebSymbol) : JSWebSymbolBase<JSElement>(source) {
  /**
   * Takes the source element only when the signature's member source is a single JSElement.
   */
  constructor(signature: JSRecordType.PropertySignature, receiver: WebSymbol) :
    this(signature.memberName, signature.getJSType(), signature.memberSource.singleElement as? JSElement, receiver)

  constructor(name: String, receiver: WebSymbol) : this(name, null, null, receiver)

  /**
   * Uses the indexer's member type, so the symbol has a type but no source element.
   */
  constructor(name: String, indexer: JSRecordType.IndexSignature, receiver: WebSymbol) : this(name, indexer.memberType, null, receiver)

  override val kind: String get() = WebSymbol.JS_PROPERTIES.kind

  override val jsKind: WebSymbolJsKind get() = WebSymbolJsKind.Property

  override val type: Any? get() = jsType

  /**
   * The pointer holds this very instance rather than re-resolving it.
   */
  override fun createPointer(): Pointer<JSPropertySymbol> = Pointer.hardPointer(this)
}
