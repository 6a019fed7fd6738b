/*
 * Configures a singleton chat completion client with two OpenAI chat profiles and an OpenAI prompt
 * template built with 4096.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts.OpenAICompletionTemplate

object OpenAiClient : ChatCompletionClient {
    override val name = "OpenAI"
    /**
     * Built once, on first access, then reused.
     */
    override val supportedProfiles: List<LLMProfileID> by lazy {
        listOf(
            OpenAIProfileIDs.Chat.GPT4oMini,
            OpenAIProfileIDs.Chat.GPT4o
        )
    }
    /**
     * A new template is made on each read.
     */
    override val promptTemplate: CompletionPromptTemplate get() = OpenAICompletionTemplate(4096)
}
