/*
 * Turns a completion context into a slow code-completion task and streams back the model's text.
 * sendCompletionTask copies the prefix, suffix, lowercased language id, file path and context
 * items into CodeCompleteSlowTaskParams. It sends them through CloudCompletionSlowNetworkImpl with
 * the optional task tag and keeps only the text pieces of the reply.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.gen.tasks.code.complete.slow.CodeCompleteSlowTaskParams
import ai.grazie.gen.tasks.code.complete.slow.ContextItem
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.task.id.TaskTag

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.impl.CloudCompletionSlowNetworkImpl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

class CodeCompleteSlowTaskClient(override val taskTag: TaskTag? = null) : CodeCompleteTaskClient() {
  override val name: String
    get() = "Generic Slow"

  override suspend fun sendCompletionTask(context: CloudCompletionContext): Flow<String> {
    val prefix = context.prefix.string
    val suffix = context.suffix.string
    // The language id is lowercased before sending, so differently cased ids give the same value.
    val language = context.requestSnapshot.languageKit.languageSettings.language.id.lowercase()
    val filepath = context.filepath.string
    // Each context item maps one-to-one, in order, to a ContextItem with its origin, path and
    // content.
    val recentFiles = context.items.map {
      ContextItem(
        it.origin,
        it.filepath,
        it.content,
      )
    }
    val params = CodeCompleteSlowTaskParams(
      prefix = prefix,
      suffix = suffix,
      language = language,
      filepath = filepath,
      context = recentFiles
    )

    // A null taskTag sends a null tag. Stream events that are not LLMStreamText are dropped, so
    // callers see only text content.
    return CloudCompletionSlowNetworkImpl.sendSlowCompletionTask(
      context.requestSnapshot.project,
      taskTag?.let { it.tag },
      params
    ).filterIsInstance<LLMStreamText>().map { it.content }
  }
}
