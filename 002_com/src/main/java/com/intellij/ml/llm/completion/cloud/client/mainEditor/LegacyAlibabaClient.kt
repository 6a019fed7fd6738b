/*
 * Sends main-editor code completion requests to a Grazie task service and turns the streamed reply
 * into one streaming proposal. composeContext must run first, because getVariants reads the
 * project, prefix, suffix, file path and context items from the context it returns. getVariants
 * builds a one-line or multi-line TaskCall from that context, executes it, and passes the
 * resulting text stream through CompletionStreamingUtils. The object holds no mutable state, and
 * the task tag is read from feature toggles each time a call is built.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.task.data.TaskStreamData
import ai.grazie.model.task.data.TaskStreamText
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetAllCompleteTask
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineAllCompleteTask
import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CompletionStreamingUtils
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.context.mainEditor.SimpleCloudCompletionTokenizer
import com.intellij.ml.llm.completion.cloud.context.mainEditor.TokenizerAwareContextComposer
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles
import com.intellij.ml.llm.completion.impl.GrazieClientHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * Context budget handed to the composer, counted in tokens of SimpleCloudCompletionTokenizer.
 */
private const val TOKEN_LIMIT = 6000

object LegacyAlibabaClient :
  MainEditorCloudCompletionClient {

  override val name = "Legacy Alibaba"

  override suspend fun composeContext(request: CloudCompletionRequest): CloudCompletionContext {
    // A new composer and tokenizer are built on every call, so no tokenizer state carries over
    // between requests.
    return TokenizerAwareContextComposer(SimpleCloudCompletionTokenizer(), TOKEN_LIMIT, 5).compose(request)
  }

  override suspend fun getVariants(context: CloudCompletionContext): List<StreamingProposal> {
    // With no client for the project, the request yields an empty list rather than an error.
    val grazieClient = GrazieClientHolder.getInstance(context.requestSnapshot.project).get() ?: return emptyList()
    val service = grazieClient.tasksWithStreamData()
    val call = createTask(context)
    val result = service.execute(call)
    val proposal = processResponse(result)
    // Each successful request yields exactly one proposal, so this client never offers
    // alternatives.
    return listOf(proposal)
  }

  private fun createTask(context: CloudCompletionContext): TaskCall {
    // The request snapshot decides the task kind, and the two kinds send the same four parameters.
    return if (context.requestSnapshot.multiLine.isApplicable) {
      createMultiLineTask(context)
    } else {
      createOneLineTask(context)
    }
  }

  // The Alibaba tag is only used when the Alibaba model is forced on staging
  private fun getTag(): TaskTag {
    // The toggles are read on every task build, so a change applies to the next request, and
    // multi-line tasks also receive the one-line Alibaba tag.
    return if (FeatureToggles.forcedCompletionModel == AlibabaProfileIDs.Completion.codeCompletion.id && FeatureToggles.isStaging) {
      CodeOneLineAllCompleteTask.Alibaba.tag
    } else {
      Default.tag
    }
  }

  private fun createOneLineTask(context: CloudCompletionContext): TaskCall {
    return TaskCall(
      CodeOneLineAllCompleteTask.name.tag(getTag()),
      TaskParameters.build {
        add(CodeOneLineAllCompleteTask.Schema.prefix, context.prefix.string)
        add(CodeOneLineAllCompleteTask.Schema.suffix, context.suffix.string)
        add(CodeOneLineAllCompleteTask.Schema.filepath, context.filepath.string)
        add(CodeOneLineAllCompleteTask.Schema.context, context.items.asGrazieContext())
      }
    )
  }

  private fun createMultiLineTask(context: CloudCompletionContext): TaskCall {
    return TaskCall(
      CodeMultiLineJetAllCompleteTask.name.tag(getTag()),
      TaskParameters.build {
        add(CodeMultiLineJetAllCompleteTask.Schema.prefix, context.prefix.string)
        add(CodeMultiLineJetAllCompleteTask.Schema.suffix, context.suffix.string)
        add(CodeMultiLineJetAllCompleteTask.Schema.filepath, context.filepath.string)
        add(CodeMultiLineJetAllCompleteTask.Schema.context, context.items.asGrazieContext())
      }
    )
  }

  private fun List<ContextItem>.asGrazieContext(): ai.grazie.model.jet.Context {
    // Items keep their order and copy only origin, file path and content, and an empty list gives
    // an empty context.
    val items = map { contextItem ->
      ai.grazie.model.jet.ContextItem(contextItem.origin, contextItem.filepath, contextItem.content)
    }.toTypedArray()
    return ai.grazie.model.jet.Context(items)
  }

  suspend fun processResponse(data: Flow<TaskStreamData>): StreamingProposal {
    // Only text events are kept, and any other stream data is dropped.
    val textFlow = data.filterIsInstance<TaskStreamText>()
    val completionTokenFlow: Flow<String> = textFlow.map { textChunk: TaskStreamText -> textChunk.content }
    val chunkedFlow = CompletionStreamingUtils.chunkByParts(completionTokenFlow)
    // The reassembled parts are split into a first chunk and the rest, which StreamingProposal
    // consumes.
    val chunks = CompletionStreamingUtils.chunkToFirstAndRest(chunkedFlow, true)
    return StreamingProposal(chunks)
  }
}
