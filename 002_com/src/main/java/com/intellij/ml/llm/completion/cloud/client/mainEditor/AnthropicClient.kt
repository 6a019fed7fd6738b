/*
 * Anthropic chat completion client: it reuses OpenAICompletionTemplate for prompts and lists the
 * Claude profiles it can target.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.AnthropicProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID

import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts.OpenAICompletionTemplate

/**
 * The client performing completion with Anthropic models.
 *
 * @see ChatCompletionClient
 */
object AnthropicClient : ChatCompletionClient {
  override val name: String
    get() = "Anthropic"

  /**
   * The getter builds a fresh template instance on every access.
   */
  override val promptTemplate: CompletionPromptTemplate
    get() = OpenAICompletionTemplate(4096)

  /**
   * Order matters: profileId falls back to the first entry, Haiku, unless a supported model is
   * forced in the feature toggles.
   */
  override val supportedProfiles: List<LLMProfileID> by lazy {
    listOf(
      AnthropicProfileIDs.claude_3_5_Haiku,
      AnthropicProfileIDs.claude_3_5_Sonnet,
    )
  }
}
