/*
 * Sends requests to MellumClient when the request's language kit prefers Mellum for the request
 * and the TaskBackedClientStrategy check also passes; the class is open so it can be extended.
 */
package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskDescriptor
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.MellumClient

internal open class MellumSelectionStrategy : TaskBackedClientStrategy() {
  override fun getTaskID(): TaskID {
    // Builds the task ID by tagging the Mellum code-complete task descriptor name with the Default
    // tag, and supplies it to the parent type through this override.
    return CodeCompleteMellumTaskDescriptor.name.tag(Default.tag)
  }

  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    // The language-kit check runs first, so the parent check is skipped when Mellum is not
    // preferred; any result other than true rejects the request.
    return when (request.languageKit.prefersMellum(request)) {
      true -> super.isApplicable(request, profiles)
      else -> false
    }
  }

  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*> {
    return MellumClient
  }
}
