/*
 * Runs a TypeScript service queue command over LSP as a custom tsserver command. Only commands
 * whose protocol support is LspSupport are accepted; any other command raises
 * IllegalStateException through error. The reply's "response" member is returned when the reply is
 * a JSON object, and null otherwise.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceRequest
import com.intellij.openapi.project.Project
import com.intellij.util.asSafely
import kotlin.coroutines.CoroutineContext

private class LspTypeScriptCompilerServiceCustomRequest<Args : JSLanguageServiceObject, Result>(
  command: TypeScriptServiceQueueCommand<Args, Result>,
  service: BaseLspTypeScriptService,
  project: Project,
  coroutineContext: CoroutineContext,
) : TypeScriptServiceRequest<Args, Result, BaseLspTypeScriptService>(command, service, project, coroutineContext) {

  override suspend fun doExecute(): JsonElement? {
    when (val lspSupport = command.protocolSupport) {
      is TypeScriptServiceQueueCommand.LspSupport -> {
        // The command name, arguments and the type-evaluation flag go to the service unchanged; a
        // null reply or a non-object reply yields null.
        return service.handleCustomTsServerCommand(command.command, command.arguments, lspSupport.requiresTypeEvaluationSupport)?.asSafely<JsonObject>()?.get("response")
      }
      else -> error("Command $command does not support LSP")
    }
  }
}
