/*
 * Runs one queued TypeScript compiler-service command and returns only the "body" member of the
 * answer JSON, or null when no answer comes back.
 */
package com.intellij.lang.typescript.compiler

import com.google.gson.JsonElement
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.asSafely
import kotlin.coroutines.CoroutineContext

internal class TypeScriptCompilerServiceRequest<Args : JSLanguageServiceObject, Result>(
  command: TypeScriptServiceQueueCommand<Args, Result>,
  service: TypeScriptCompilerService,
  coroutineContext: CoroutineContext
) : TypeScriptServiceRequest<Args, Result, TypeScriptCompilerService>(command, service, service.project, coroutineContext) {
  override suspend fun doExecute(): JsonElement? {
    // asSafely yields null for commands that are not the with-update kind, so only those commit
    // documents, and the commit happens before the send.
    val contextToCommit = command.asSafely<TypeScriptServiceQueueCommandWithUpdate<*, *>>()?.updateContext
    if (contextToCommit != null) {
      service.typeEvaluationSupport.commitDocuments(contextToCommit)
    }
    val result = service.sendCommand(command as JSLanguageServiceSimpleCommand)
    // A missing result, answer or element makes the method return null; in unit-test mode the
    // answer is first checked against the no-project error.
    return result?.answer?.element?.let {
      if (ApplicationManager.getApplication().isUnitTestMode) {
        assertIsNotNoProjectError(it)
      }
      it.get("body")
    }
  }
}
