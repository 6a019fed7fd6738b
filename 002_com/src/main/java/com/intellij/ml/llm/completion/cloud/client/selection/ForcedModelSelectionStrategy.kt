/*
 * Replaces normal selection with the model named in FeatureToggles.forcedCompletionModel: it
 * applies whenever that toggle is set and looks the name up as an LLMProfileID in
 * ModelClients.clients.
 */
package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.ModelClients
import com.intellij.ml.llm.completion.cloud.client.mainEditor.MainEditorCloudCompletionClient
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles

internal class ForcedModelSelectionStrategy : ClientSelectionStrategy() {
  internal val modelClients: Map<LLMProfileID, MainEditorCloudCompletionClient> get() = ModelClients.clients

  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    return FeatureToggles.forcedCompletionModel != null
  }

  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*>? {
    val model = FeatureToggles.forcedCompletionModel ?: return null
    // An unregistered forced model throws instead of returning null, so the selector stops rather
    // than moving on; a forced name with no entry in the map raises IllegalArgumentException.
    return modelClients[LLMProfileID(model)] ?: throw IllegalArgumentException("Unknown model: ${model}")
  }
}
