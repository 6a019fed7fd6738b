/*
 * Tells cloud completion which tasks and completion profiles LlmProfileService currently offers,
 * converting the ids with to().
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.fullLine.api.CloudCompletionNetworkUtilsAPI
import com.intellij.fullLine.api.LlmIdEx
import com.intellij.fullLine.api.TaskIdEx
import com.intellij.ml.llm.core.models.LlmProfileService
import com.intellij.openapi.components.service

object CloudCompletionNetworkUtilsImpl : CloudCompletionNetworkUtilsAPI {
  /**
   * The task id is converted with to() before the lookup.
   */
  override suspend fun isSupported(task: TaskIdEx): Boolean =
      service<LlmProfileService>().getAvailableTasks().contains(task.to())

  override suspend fun getAvailableCompletionProfiles(): List<LlmIdEx> =
    service<LlmProfileService>().getAvailableCompletionProfiles().map { it.to() }
}
