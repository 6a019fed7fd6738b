/*
 * Adapts a TypeScript server completion entry into an IDE lookup element. The entry starts from
 * the initial server details and can later be replaced by fuller details. Those details are
 * resolved through the compiler service for the same file, document and offset.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.javascript.completion.JSInsertHandler
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

class TypeScriptServerServiceCompletionEntry(
  private val service: TypeScriptCompilerService,
  private val virtualFile: VirtualFile,
  private val document: Document,
  private val offset: Int,
  private val initialCompletionEntry: TypeScriptCompletionResponse.CompletionEntryDetails,
) : TypeScriptService.CompletionEntryBase() {
  /**
   * Stays null until resolveCompletionItem runs.
   */
  private var resolvedCompletionEntry: TypeScriptCompletionResponse.CompletionEntryDetails? = null

  /**
   * Resolved details take precedence once present, so the name and rendering switch to them after
   * resolution.
   */
  val completionEntry get() = resolvedCompletionEntry ?: initialCompletionEntry

  override fun getName(): String {
    return completionEntry.name;
  }

  override fun createLookupElement(): LookupElement {
    val completionEntryInfo = this.completionEntry
    // The kind and display parts are parsed once and shared by the renderer and the insert-handler
    // setup.
    val symbolDisplay = parseDisplayParts(completionEntryInfo.kind, completionEntryInfo.displayParts)

    // The entry name is used both as the lookup object and as the lookup string.
    return LookupElementBuilder.create(completionEntryInfo.name, completionEntryInfo.name)
      .withRenderer(TypeScriptServiceLookupElementRenderer(completionEntryInfo, symbolDisplay))
      .withExpensiveRenderer(TypeScriptServiceAsyncExpensiveRenderer(this))
      .withInsertHandler(JSInsertHandler.DEFAULT)
      .also { putInsertHandlerKey(it, symbolDisplay) }
  }

  internal suspend fun resolveCompletionItem() {
    // Resolution runs at most once per entry once the field is set.
    if (resolvedCompletionEntry != null) return
    val name = this.initialCompletionEntry.name
    // If the service returns null, the initial entry is stored, so the field becomes non-null and
    // later calls return early instead of retrying.
    this.resolvedCompletionEntry =
      service.resolveCompletionItem(virtualFile, document, offset, name) ?: initialCompletionEntry
  }
}
