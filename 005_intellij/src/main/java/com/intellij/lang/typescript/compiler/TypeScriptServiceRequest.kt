package com.intellij.lang.typescript.compiler

import com.google.gson.JsonElement
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.openapi.project.Project
import kotlin.coroutines.CoroutineContext

/** One command queued on a service's request queue; [doExecute] sends it and gives the raw answer body. */
abstract class TypeScriptServiceRequest<Args : JSLanguageServiceObject, Result, Service : TypeScriptService>(
  val command: TypeScriptServiceQueueCommand<Args, Result>,
  val service: Service,
  val project: Project,
  val coroutineContext: CoroutineContext,
) {
  /**
   * Null means no answer body; execute then skips processResult and returns null.
   */
  protected abstract suspend fun doExecute(): JsonElement?

  /** Sends the command and turns its answer into a result: null when there is no answer. */
  suspend fun execute(): Result? = doExecute()?.let { command.processResult(it) }
}

/** In tests: fails when the server answered that the file is in none of its projects (it was never opened there). */
internal fun assertIsNotNoProjectError(answer: com.google.gson.JsonObject) {
  // Only a string message is checked; a missing or non-primitive one passes.
  val message = answer.get("message")?.takeIf { it.isJsonPrimitive }?.asString
  // Comparing with true lets a null message pass as well.
  check(message?.startsWith("No Project") != true) { "The server has no project for the file: $answer" }
}
