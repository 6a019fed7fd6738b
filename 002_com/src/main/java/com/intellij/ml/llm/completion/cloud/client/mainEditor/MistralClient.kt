/*
 * Configures a singleton chat completion client with one Mistral chat profile and a Mistral prompt
 * template built with 4096.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.MistralProfileIDs
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts.MistralCompletionTemplate

object MistralClient : ChatCompletionClient {
    override val name: String = "Mistral"
    /**
     * Custom getters build a new list or template on every read.
     */
    override val supportedProfiles: List<LLMProfileID> get() = listOf(MistralProfileIDs.Chat.openMistral7B)
    override val promptTemplate: CompletionPromptTemplate get() = MistralCompletionTemplate(4096)
    /**
     * Same profile as the only supported entry.
     */
    override val profileId: LLMProfileID get() = MistralProfileIDs.Chat.openMistral7B
}
