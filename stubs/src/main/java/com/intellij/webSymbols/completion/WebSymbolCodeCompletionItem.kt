// Stand-in for the web symbols framework's completion item: a name (with its symbol) offered as a lookup item that
// runs its insert handlers when picked.
package com.intellij.webSymbols.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.webSymbols.WebSymbol
import javax.swing.Icon

class WebSymbolCodeCompletionItem private constructor(
  val name: String, val symbol: WebSymbol?, private val insertHandlers: List<InsertHandler<LookupElement>>,
  val icon: Icon? = null, private val typeText: (() -> String?)? = null,
) {
  fun withInsertHandlerAdded(handler: InsertHandler<LookupElement>) = WebSymbolCodeCompletionItem(name, symbol, insertHandlers + handler, icon, typeText)

  fun withIcon(icon: Icon?) = WebSymbolCodeCompletionItem(name, symbol, insertHandlers, icon, typeText)

  /** The item with the type text [typeText] computes when the item is shown. */
  fun withTypeText(typeText: () -> String?) = WebSymbolCodeCompletionItem(name, symbol, insertHandlers, icon, typeText)

  fun addToResult(parameters: CompletionParameters, result: CompletionResultSet) {
    // The icon is never shown here, since the lookup item renders only its name; the platform
    // shows it.
    result.addElement(object : LookupElement() {
      override val lookupString = name
      override fun toString() = name + (typeText?.invoke()?.let { ": $it" } ?: "")
      override fun handleInsert(context: InsertionContext) = insertHandlers.forEach { it.handleInsert(context, this) }
    })
  }

  companion object {
    @JvmStatic fun create(name: String, symbol: WebSymbol?) = WebSymbolCodeCompletionItem(name, symbol, emptyList())
  }
}
