/*
 * Sealed base for main-editor completion clients that send a code-completion task and turn its
 * text stream into one streaming proposal. Subclasses supply only sendCompletionTask and may
 * override taskTag. The base composes the context with a tokenizer-aware composer. getVariants
 * then chunks the returned text flow into parts and splits it into a first chunk and the rest.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.task.id.TaskTag

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CompletionStreamingUtils
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.context.mainEditor.SimpleCloudCompletionTokenizer
import com.intellij.ml.llm.completion.cloud.context.mainEditor.TokenizerAwareContextComposer

import kotlinx.coroutines.flow.Flow

sealed class CodeCompleteTaskClient : MainEditorCloudCompletionClient {
  companion object {
    /**
     * Each getter builds a new client on every access. fast and slow carry no tag, while alibaba
     * and openAI pass a fixed TaskTag to their subclass.
     */
    val fast: CodeCompleteTaskClient
      get() = CodeCompleteFastTaskClient()
    val alibaba: CodeCompleteTaskClient
      get() = CodeCompleteFastTaskClient(TaskTag("alibaba-code-completion"))
    val slow: CodeCompleteTaskClient
      get() = CodeCompleteSlowTaskClient()
    val openAI: CodeCompleteTaskClient
      get() = CodeCompleteSlowTaskClient(TaskTag("gpt4o-mini"))
  }

  /**
   * Null by default. Subclasses override it through their constructor parameter.
   */
  open val taskTag: TaskTag? = null

  protected abstract suspend fun sendCompletionTask(context: CloudCompletionContext): Flow<String>

  override suspend fun composeContext(request: CloudCompletionRequest): CloudCompletionContext {
    // A new composer and tokenizer are created on every call, so no state is shared between
    // requests.
    return TokenizerAwareContextComposer(SimpleCloudCompletionTokenizer(), 6000, 5).compose(request)
  }

  override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> {
    val completionStream = sendCompletionTask(context)
    val markedStream = CompletionStreamingUtils.chunkByParts(completionStream)
    val firstAndRest = CompletionStreamingUtils.chunkToFirstAndRest(markedStream, true)
    // The result always holds exactly one proposal, which wraps the whole chunked stream rather
    // than separate variants.
    return listOf(
      StreamingProposal(firstAndRest)
    )
  }

}
