/*
 * Sends inline-completion requests for a project through the Grazie LLM client, either as a chat
 * or as a prefix/suffix completion, and returns the reply as a flow of text chunks. If the project
 * has no client, both paths return an empty flow instead of failing.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamText

import com.intellij.fullLine.api.CloudCompletionViaChatNetworkAPI
import com.intellij.fullLine.api.CloudPrompt
import com.intellij.fullLine.api.LlmIdEx
import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.core.COMPLETION_INLINE_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl
import com.intellij.ml.llm.grazieAPIAdapters.buildPrivacySafe
import com.intellij.openapi.project.Project

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

object CloudCompletionViaChatNetworkImpl : CloudCompletionViaChatNetworkAPI<LLMChat, CloudPrompt<LLMChat>> {
  /**
   * A null system or user message is left out of the chat.
   */
  override fun toCompletionChat(system: PStringEx?, user: PStringEx?): LLMChat = LLMChat.buildPrivacySafe {
    system?.let { system(it.to()) }
    user?.let { user(it.to()) }
  }.unwrap()

  override suspend fun sendChat(project: Project, id: LlmIdEx, message: CloudPrompt<LLMChat>): Flow<String> {
    return GrazieApiClientImpl.grazieClient(project)?.run {
      val flow = llm().v7().chat {
        prompt = COMPLETION_INLINE_PROMPT_ID
        profile = id.to()
        messages = message.toChatMessage()
        // Zero temperature asks for the most likely output rather than sampled variation.
        temperature = 0.0
      }

      flow.map { data -> data.content }
    } ?: emptyFlow()
  }

  override suspend fun sendCompletion(project: Project, id: LlmIdEx, prefix: PStringEx, suffix: PStringEx): Flow<String> {
    return GrazieApiClientImpl.grazieClient(project)?.run {
      llm().v7().complete(COMPLETION_INLINE_PROMPT_ID, id.to(), prefix.string, suffix.string)
        .filter { data -> data is LLMStreamText }
        .map { data -> data.content }
    } ?: emptyFlow()
  }
}
