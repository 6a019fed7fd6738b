/*
 * Suggests one expression to evaluate in the debugger by asking a cloud chat model, acting as a
 * completion client for the evaluate-expression field. composeContext builds the context from a
 * request. getVariants then builds a prompt with composeMessage, sends it through send and gathers
 * the whole streamed reply into one string. When the user has typed a prefix, the reply must start
 * with it, and only the rest is proposed. The result is at most one proposal, whose flow emits the
 * finished text in one piece.
 */
package com.intellij.ml.llm.xdebugger.completion

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.core.COMPLETION_INLINE_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl
import com.intellij.ml.llm.grazieAPIAdapters.buildPrivacySafe
import com.intellij.ml.llm.privacy.trustedStringBuilders.EMPTY
import com.intellij.ml.llm.privacy.trustedStringBuilders.privacyConst
import com.intellij.openapi.project.Project

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

object XDebuggerClient : CloudCompletionClient<XDebuggerCloudCompletionContext> {
  override val name = "XDebuggerClient"

  /**
   * Model profile that send puts on every chat request.
   */
  internal val profileId: LLMProfileID = GoogleProfileIDs.Chat.geminiFlash1_5

  override suspend fun composeContext(request: CloudCompletionRequest): XDebuggerCloudCompletionContext? {
    return XDebuggerCloudCompletionContext.composeFrom(request)
  }

  override suspend fun getVariants(context: XDebuggerCloudCompletionContext): List<StreamingProposal> {
    if (context.expressionSuffix.string.isNotBlank()) {
      // No requests are sent when the suffix is not blank
      return emptyList()
    }

    val project = context.requestSnapshot.project
    val message = composeMessage(context)

    val messageStream = send(project, message)

    // The whole stream is collected before anything is proposed, so the user sees no partial text;
    // an empty flow from send yields an empty string here.
    var proposal = messageStream.toList().joinToString("")

    // Example: with prefix "user." and reply "user.name" the proposal becomes "name"; a reply of
    // "name" does not start with the prefix and is dropped.
    if (context.expressionPrefix.string.isNotBlank()) {
      if (!proposal.startsWith(context.expressionPrefix.string)) {
        return emptyList()
      }
      proposal = proposal.removePrefix(context.expressionPrefix.string)
    }

    return listOf(
      StreamingProposal(flowOf(StreamingProposal.Data(proposal)))
    )
  }

  private fun composeMessage(context: XDebuggerCloudCompletionContext): LLMChat {
    val systemCode = "".privacyConst
    val prefixSection = if (context.expressionPrefix.string.isNotBlank()) {
      """
          0. User already started typing the expression.
          Your goal is to suggest the full expression that starts with the text provided by the user
          User already started typing: `${context.expressionPrefix.string}`
          """.trimIndent().privacyConst
    } else EMPTY

    // Falls back to EMPTY both when no variables are known and when formatting yields null.
    val variables = context.visibleVariables?.let { variables ->
      "\nCurrently visible variables:\n%s\n".privacyConst.format(variables) ?: EMPTY
    } ?: EMPTY

    // The two %s slots are filled in order with prefixSection and variables; percent signs in the
    // file text are doubled so that format reads them as literal characters, not as extra
    // specifiers.
    val userCode =
      """
          You are being used within IntelliJ's debugger "Evaluate Expression" feature.
          A breakpoint was set, the code was launched in debug mode, and execution is now suspended at the marked line.
          Suggest a single expression that would be most useful to evaluate at this point. Follow these rules:
          %s
          1. Only output the expression itself, nothing else - no explanations or alternatives
          2. Expression should be valid in the current debugging context
          3. Don't include print/log statements or calls converting expression to a string - just the expression to evaluate
          4. Expression should be what a developer would most likely want to inspect at this point
          5. Use the syntax specific to the programming language being debugged
          6. Output the raw expression only - no quotes, backticks, semicolons, or any other formatting
          %s
          Here's the code, with '→' marking where execution is currently suspended:
          ```
          ${context.filePrefix.string.replace("%", "%%")}→${context.fileSuffix.string.replace("%", "%%")}
          ```
          """.trimIndent().privacyConst.format(
        prefixSection,
        variables
      )

    return LLMChat.buildPrivacySafe {
      system(systemCode)
      user(userCode)
    }.unwrap()
  }

  suspend fun send(
    project: Project,
    message: LLMChat,
  ): Flow<String> {
    // Without a client no request is made and the caller receives an empty flow.
    val client = GrazieApiClientImpl.grazieClient(project) ?: return emptyFlow()
    return client.llm().v7().chat {
      prompt = COMPLETION_INLINE_PROMPT_ID
      profile = profileId
      messages = message
      // Zero temperature keeps the model's choice of expression as repeatable as it allows.
      temperature = 0.0
    }.map { it.content }
  }
}
