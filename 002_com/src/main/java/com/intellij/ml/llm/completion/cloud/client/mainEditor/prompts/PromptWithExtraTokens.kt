package com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts

import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.StreamingParts
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import com.intellij.util.text.nullize

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Wraps a prompt whose model may echo special tokens, and strips each of extraTokens from every
 * streamed chunk before it reaches the editor.
 */
internal class PromptWithExtraTokens(val message: PStringEx, val extraTokens: List<String>) : CompletionPromptTemplate.Prompt {
  override fun toChatMessage(): LLMChat = CloudCompletionViaChatNetworkImpl.toCompletionChat(null, message)

  override suspend fun postProcess(kit: CloudCompletionLanguageKit, response: Flow<StreamingParts>): Flow<StreamingParts> = flow {
    response.collect { part ->
      // Cleanup every chunk is not perfect, but the simplest solution. Alternatively, we can buffer responses until conditions are met.
      val newContent = part.content.removeExtraTokens(extraTokens).nullize() ?: return@collect
      // A chunk that becomes a bare newline after cleanup is dropped, so stripping a token never
      // leaves an empty line behind.
      if (newContent == "\n" && part.content != "\n") return@collect
      // Unchanged chunks pass through as the same object, keeping whatever part type they had.
      if (newContent == part.content) return@collect emit(part)

      // correct line, but we have to create new object
      emit(StreamingParts.Line(newContent))
    }
  }
}
