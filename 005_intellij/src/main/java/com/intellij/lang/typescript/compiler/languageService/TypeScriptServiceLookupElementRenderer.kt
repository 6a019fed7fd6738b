package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon
import com.intellij.openapi.util.Key

/** A completion entry's display as the service gives it: its kind, and its type (the parts after the name's ':'). */
class TypeScriptSymbolDisplay(val kind: String?, val text: String, val typeText: String?) {
  /**
   * Only these two kinds count as callable.
   */
  val isFunction: Boolean get() = kind == "function" || kind == "method"
}

internal fun parseDisplayParts(kind: String?, displayParts: Array<TypeScriptResponseCommon.SymbolDisplayPart>?): TypeScriptSymbolDisplay {
  val text = displayParts.orEmpty().joinToString("") { it.text.orEmpty() }
  // The first ':' punctuation part separates the name from the type. A ':' inside any other kind
  // of part does not count.
  val colon = displayParts.orEmpty().indexOfFirst { it.kind == "punctuation" && it.text == ":" }
  // The !! holds because colon is 0 or more only when displayParts is non-null. Parts "x", ":", "
  // ", "number" give "number"; nothing after the colon gives null.
  val typeText = if (colon < 0) null else displayParts!!.drop(colon + 1).joinToString("") { it.text.orEmpty() }.trim().ifEmpty { null }
  return TypeScriptSymbolDisplay(kind, text, typeText)
}

val TYPESCRIPT_SYMBOL_DISPLAY_KEY: Key<TypeScriptSymbolDisplay> = Key.create("typescript.service.symbol.display")

/** Keeps the display on the item, for the insert handler (a function's parentheses). */
internal fun putInsertHandlerKey(element: LookupElement, symbolDisplay: TypeScriptSymbolDisplay) {
  element.putUserData(TYPESCRIPT_SYMBOL_DISPLAY_KEY, symbolDisplay)
}

/** Shows an entry with its type after the name, as the service describes it. */
class TypeScriptServiceLookupElementRenderer(private val entry: TypeScriptCompletionResponse.CompletionEntryDetails,
                                             private val symbolDisplay: TypeScriptSymbolDisplay) : LookupElementRenderer<LookupElement>() {
  override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation) {
    presentation.itemText = entry.name
    // When there is no type, the entry's kind is shown in its place.
    presentation.typeText = symbolDisplay.typeText ?: entry.kind
  }
}
