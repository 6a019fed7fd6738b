package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.model.Pointer
import com.intellij.psi.createSmartPointer
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.js.WebSymbolJsKind

/** The JS property that a property of an object literal declares; its type gives the properties under it. */
class JSPropertyPsiSymbol(override val name: String, property: JSProperty) : JSWebSymbolBase<JSProperty>(property) {
  override val kind: String get() = WebSymbol.JS_PROPERTIES.kind

  override val jsKind: WebSymbolJsKind get() = WebSymbolJsKind.Property

  override fun createPointer(): Pointer<JSPropertyPsiSymbol> {
    // A smart pointer follows the property across edits; the name is kept as given, not read again
    // from the property.
    val property = source!!.createSmartPointer()
    // Once the property is gone the pointer gives null and no symbol.
    return Pointer { property.dereference()?.let { JSPropertyPsiSymbol(name, it) } }
  }
}
