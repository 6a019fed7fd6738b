/*
 * Sends the caret's prefix and suffix, the file path and the lowercased language id to the
 * gateway's fast completion task, and returns the streamed text as a flow of strings.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.gen.tasks.code.complete.llm.fast.CodeCompleteFastTaskParams
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.id.TaskTag
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.impl.CloudCompletionFastNetworkImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/** Completes through the AI gateway's fast code-completion task (of [taskTag]'s variant). */
class CodeCompleteFastTaskClient(override val taskTag: TaskTag? = null) : CodeCompleteTaskClient() {
  override val name: String
    get() = "Generic Fast"

  override suspend fun sendCompletionTask(context: CloudCompletionContext): Flow<String> {
    val params = CodeCompleteFastTaskParams(
      prefix = context.prefix.string,
      suffix = context.suffix.string,
      language = context.requestSnapshot.languageKit.languageSettings.language.id.lowercase(),
      filepath = context.filepath.string,
    )
    // When the network call returns null, the caller gets an empty flow, so it sees no proposal
    // instead of an error.
    val response = CloudCompletionFastNetworkImpl.sendFastCompletionTask(context.requestSnapshot.project, taskTag?.tag, params) ?: return emptyFlow()
    // Only text events of the stream are kept; events of any other type are dropped.
    return response.filterIsInstance<TaskStreamText>().map { it.content }
  }
}
