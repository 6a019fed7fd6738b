package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.gen.tasks.code.complete.llm.fast.CodeCompleteFastTaskDescriptor
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import com.intellij.ide.Region
import com.intellij.ide.RegionSettings
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.LegacyAlibabaClient

// In the China region the `code-complete-fast` task is always served by the legacy Alibaba client.
class CodeCompleteInChina : TaskBackedClientStrategy() {
  /**
   * The task id is the fast code-complete descriptor tagged with the default library tag; the
   * parent strategy checks applicability against it.
   */
  override val taskID: TaskID
    get() = CodeCompleteFastTaskDescriptor.name.tag(Default.tag)

  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID?>): Boolean =
    when {
      // Outside the China region this strategy never applies, so the parent's task-based checks
      // run only there.
      RegionSettings.getRegion() == Region.CHINA -> super.isApplicable(request, profiles)
      else -> false
    }

  /**
   * Any request that passed isApplicable goes to the legacy Alibaba client, whatever the profiles
   * say.
   */
  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID?>): CloudCompletionClient<*> =
    LegacyAlibabaClient
}
