/*
 * Looks up which main-editor completion client serves each LLM profile ID, with the table built
 * lazily on first access to clients. Two profiles are bound directly, and every profile each
 * client lists in supportedProfiles is added after them.
 */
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
  val clients: Map<LLMProfileID, MainEditorCloudCompletionClient> by lazy {
    buildMap {
      put(AlibabaProfileIDs.Completion.codeCompletion, LegacyAlibabaClient)
      put(MistralProfileIDs.Completion.codestral, CodestralClient)
      // putAll replaces existing keys, so a profile found in more than one list ends up with the
      // client added last, Anthropic ahead of all others; if codestral were in
      // MistralClient.supportedProfiles, MistralClient would replace CodestralClient.
      putAll(MistralClient.supportedProfiles.associateWith { MistralClient })
      putAll(GoogleClient.supportedProfiles.associateWith { GoogleClient })
      putAll(OpenAiClient.supportedProfiles.associateWith { OpenAiClient })
      putAll(AnthropicClient.supportedProfiles.associateWith { AnthropicClient })
    }
  }
}
