package com.intellij.ml.llm.completion.cloud.client

import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.MistralProfileIDs

import com.intellij.ml.llm.completion.cloud.client.mainEditor.AnthropicClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.CodestralClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.GoogleClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.LegacyAlibabaClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.MainEditorCloudCompletionClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.MistralClient
import com.intellij.ml.llm.completion.cloud.client.mainEditor.OpenAiClient

object ModelClients {
  /**
   * A mapping from the profile of the Completion model to the class that will perform completion for this profile.
   */
  val clients by lazy {
    // The map is built once, on first access, so any profile lists read here are fixed from that
    // point on.
    buildMap<LLMProfileID, MainEditorCloudCompletionClient> {
      // Alibaba's code completion profile has its own client.
      put(AlibabaProfileIDs.Completion.codeCompletion, LegacyAlibabaClient)

      // Codestral's completion profile has its own client.
      put(MistralProfileIDs.Completion.codestral, CodestralClient)

      // The client maps are added after the two dedicated entries, so a profile listed by one of
      // these clients replaces a dedicated client for the same key; among these four, the later
      // call wins any duplicate.
      putAll(MistralClient.supportedProfiles.associateWith { MistralClient })
      putAll(GoogleClient.supportedProfiles.associateWith { GoogleClient })
      putAll(OpenAiClient.supportedProfiles.associateWith { OpenAiClient })
      putAll(AnthropicClient.supportedProfiles.associateWith { AnthropicClient })
    }
  }
}
