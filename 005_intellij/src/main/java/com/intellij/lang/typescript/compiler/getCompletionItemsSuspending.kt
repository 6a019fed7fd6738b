/*
 * Requests code completions at an offset from the running TypeScript service process and wraps
 * each returned entry. It gets the process, builds an update context under a read action, and
 * builds the completions command while outdated document text is allowed. It then executes the
 * command and decodes the answer's JSON element with Gson.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.allowOutdatedTextDocument
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceCompletionEntry
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

internal suspend fun TypeScriptCompilerService.fetchCompletionItems(
  file: VirtualFile,
  document: Document,
  offset: Int,
): List<TypeScriptService.CompletionEntry>? {
  // With no running process there is nothing to ask, so the result is null rather than an empty
  // list.
  val executor = getProcess() ?: return null
  val context = readAction { createUpdateContext(file) }
  val command: TypeScriptCompletionsCommand = allowOutdatedTextDocument { completionCommand(context, file, document, offset) }
  val commandEntity = executor.execute(command)
  val answer = commandEntity?.answer ?: return null
  val commonResponse = gson.fromJson(answer.element, TypeScriptCompletionResponse::class.java)
  // A missing body gives an empty list, while a missing answer gives null; each wrapper is given
  // the service, file, document and offset along with its raw entry.
  val body = commonResponse.body?.map { TypeScriptServerServiceCompletionEntry(this, file, document, offset, it) } ?: listOf()
  return body
}

/** The completions request at [offset] of [file]. */
internal fun TypeScriptCompilerService.completionCommand(context: JSLanguageServiceUpdateContext, file: VirtualFile, document: Document,
                                                         offset: Int): TypeScriptCompletionsCommand =
  TypeScriptCompletionsCommand(TypeScriptFileLocationRequestArgs().also { fillFilePosition(it, file, document, offset) })
