/*
 * Declares a chat completion client for Google's Gemini Flash chat profiles, supplying its display
 * name and prompt template.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts.GeminiFlashCompletionTemplate

object GoogleClient : ChatCompletionClient {
    override val name = "Google"

    /**
     * A getter, so each read builds a new template rather than reusing one instance.
     */
    override val promptTemplate: CompletionPromptTemplate
        get() = GeminiFlashCompletionTemplate(4096)

    /**
     * Built once on first read, then reused.
     */
    override val supportedProfiles: List<LLMProfileID> by lazy {
        listOf(
            GoogleProfileIDs.Chat.geminiFlash1_5,
            GoogleProfileIDs.Chat.geminiFlash2_0,
        )
    }
}
