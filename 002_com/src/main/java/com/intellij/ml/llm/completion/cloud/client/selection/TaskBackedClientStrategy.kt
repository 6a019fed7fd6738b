package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.id.TaskID
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.core.models.LlmProfileService
import com.intellij.openapi.components.service

/** A strategy whose client runs a task of the AI gateway: it applies only while the gateway offers that task. */
abstract class TaskBackedClientStrategy : ClientSelectionStrategy() {
  abstract fun getTaskID(): TaskID

  /**
   * Checked against the service's tasks on each call, so it follows what the gateway offers right
   * now.
   */
  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean =
    getTaskID() in service<LlmProfileService>().getAvailableTasks()
}
