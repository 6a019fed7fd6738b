/*
 * Chooses the legacy Alibaba client for the fast code-completion task, but only when the IDE
 * region is China. In every other region isApplicable answers false.
 */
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
internal class CodeCompleteInChina : TaskBackedClientStrategy() {
  override fun getTaskID(): TaskID {
    // The task id is the fast code-completion descriptor's name tagged with the Default tag.
    return CodeCompleteFastTaskDescriptor.name.tag(Default.tag)
  }

  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    // The region is read on each call, so a region change applies to the next request. In China
    // the base class's own applicability check must still pass.
    return when ( RegionSettings.getRegion()) {
      Region.CHINA -> super.isApplicable(request, profiles)
      else -> false
    }
  }
  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*> {
    // The same client object is returned whatever the request or profiles.
    return LegacyAlibabaClient
  }
}
