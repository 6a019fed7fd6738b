/*
 * Fills in a completion item's presentation inside a suspending call: it resolves the entry first,
 * parses its display parts, and hands that parse to both the insert handler key and the
 * synchronous renderer.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.SuspendingLookupElementRenderer

class TypeScriptServiceAsyncExpensiveRenderer(private val completionEntry: TypeScriptServerServiceCompletionEntry) : SuspendingLookupElementRenderer<LookupElement>() {
  override suspend fun renderElementSuspending(element: LookupElement, presentation: LookupElementPresentation) {
    // Resolved before the entry is read, so the parse below works on the result.
    completionEntry.resolveCompletionItem()
    val queryEntry = completionEntry.completionEntry
    val symbolDisplay = parseDisplayParts(queryEntry.kind, queryEntry.displayParts)
    putInsertHandlerKey(element, symbolDisplay)
    TypeScriptServiceLookupElementRenderer(queryEntry, symbolDisplay).renderElement(null, presentation)
  }
}
