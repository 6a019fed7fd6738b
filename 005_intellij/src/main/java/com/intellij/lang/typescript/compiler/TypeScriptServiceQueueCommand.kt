package com.intellij.lang.typescript.compiler

import com.google.gson.JsonElement
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments

/**
 * A queued request whose raw JSON answer is turned into Result by processResult; a null there
 * means no result.
 */
abstract class TypeScriptServiceQueueCommand<Args : JSLanguageServiceObject, Result>(
  command: String,
  args: Args,
  responseExpected: Boolean = true,
) : TypeScriptCommandWithArguments<Args>(command, responseExpected, args) {

  abstract fun processResult(answer: JsonElement): Result?

  sealed interface ProtocolSupport

  interface LspSupport : ProtocolSupport {
    val requiresTypeEvaluationSupport: Boolean
  }

  interface TSServerSupport : ProtocolSupport

  /**
   * Defines which protocol is supported by the current request.
   */
  open val protocolSupport: ProtocolSupport
    get() = TSServerSupportOnly

  object TSServerSupportOnly: TSServerSupport

  data class UniversalSupport(override val requiresTypeEvaluationSupport: Boolean): LspSupport, TSServerSupport

  /**
   * Callback which is called when the request is completed
   */
  open fun onServiceTaskCompleted(task: TypeScriptServiceRequest<Args, Result, *>) {}

  /**
   * Indicates whether the result from native service (cachedResponse) is still up-to-date
   */
  open fun isResponseUpToDate(service: TypeScriptService, cachedResponse: Result): Boolean {
    return true
  }
}
