/*
 * Asks the TypeScript compiler service for details of one completion entry at a file offset and
 * parses the reply. The request's position is filled under a read action. The request is then sent
 * through the service's request queue while holding a permit of completionItemResolveSemaphore,
 * which bounds how many detail lookups run at once.
 */
package com.intellij.lang.typescript.compiler

import com.google.gson.JsonObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.CompletionDetailsRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import io.opentelemetry.api.trace.Span
import kotlinx.coroutines.sync.withPermit

internal suspend fun TypeScriptCompilerService.resolveCompletionItemDetails(span: Span,
                                                                            entryName: String,
                                                                            virtualFile: VirtualFile,
                                                                            document: Document,
                                                                            offset: Int): TypeScriptCompletionResponse.CompletionEntryDetails? {
  // The request names exactly one entry, so the reply body is expected to hold at most one details
  // entry.
  val request = CompletionDetailsRequest(listOf(entryName))
  readAction {
    fillFilePosition(request.arguments, virtualFile, document, offset)
  }
  // withPermit suspends until a permit is free and releases it after the call, even if the call
  // throws.
  val completionItemDetailsResponse: JsonObject? = completionItemResolveSemaphore.withPermit {
    executeCommandOnRequestQueue(request)
  }
  // Returns null for no response, a null body or an empty body; otherwise only the first body
  // entry is returned.
  return completionItemDetailsResponse?.let { gson.fromJson(it, TypeScriptCompletionResponse::class.java) }?.body?.firstOrNull()
}
