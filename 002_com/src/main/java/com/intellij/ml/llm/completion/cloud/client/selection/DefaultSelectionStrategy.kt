/*
 * Picks the client registered for the first available completion profile, and applies whenever at
 * least one profile is available.
 */
package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.ModelClients
import com.intellij.ml.llm.completion.cloud.client.mainEditor.MainEditorCloudCompletionClient

internal class DefaultSelectionStrategy : ClientSelectionStrategy() {
  /**
   * The getter re-reads ModelClients.clients on every access instead of storing a map when the
   * strategy is created.
   */
  internal val modelClients: Map<LLMProfileID, MainEditorCloudCompletionClient> get() = ModelClients.clients

  override suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean {
    return profiles.isNotEmpty()
  }

  override suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): MainEditorCloudCompletionClient? {
    val preferredProfile = profiles.firstOrNull() ?: return null
    // Only the first profile is looked up; if it has no registered client, the result is null and
    // later profiles are not tried.
    return modelClients[preferredProfile]
  }
}
