/*
 * Describes how a language kit and a completion context become an LLM prompt, and how the streamed
 * reply is cut short. postProcess pairs each part with its index and passes the first part through
 * unchecked. It appends each later part to a buffer and asks a fresh Stopping criterion whether to
 * stop. The part that triggers the stop is dropped along with everything after it.
 */
package com.intellij.ml.llm.completion.cloud.client

import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.fullLine.api.CloudPrompt
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.withIndex

/**
 * [CompletionPromptTemplate]s describe how to transform [CloudCompletionContext] and
 * [com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit] into prompt for the LLM.
 */
interface CompletionPromptTemplate {
  fun compose(kit: CloudCompletionLanguageKit, context: CloudCompletionContext): Prompt

  /**
   * [Prompt]s represent a concrete request to LLM.
   */
  interface Prompt : CloudPrompt<LLMChat> {
    override fun toChatMessage(): LLMChat

    fun stoppingCriterion(kit: CloudCompletionLanguageKit): Stopping = Stopping.DEFAULT

    suspend fun postProcess(
      kit: CloudCompletionLanguageKit,
      response: Flow<StreamingParts>,
    ): Flow<StreamingParts> {
      val stoppingCriterion = stoppingCriterion(kit).criterion
      val stream = StringBuilder()

      return response
        .withIndex()
        .takeWhile { (index, part) ->
          if (index == 0) return@takeWhile true

          stream.append(part.content)
          !stoppingCriterion.shouldStop(stream, part.content)
        }
        .map { (_, parts) -> parts }
    }
  }

  interface Stopping {
    val criterion: Criterion

    fun interface Criterion {
      fun shouldStop(stream: StringBuilder, token: String): Boolean
    }

    companion object {
      // Stops when a closing brace leaves the starting level or braces nest deeper than 4
      class NestedCriterion : Criterion {
        private var nestingLevel = 0

        override fun shouldStop(stream: StringBuilder, token: String): Boolean {
          // Each token moves the level by at most one in each direction. A token such as "}{"
          // leaves it unchanged, and "{{" raises it by only one.
          if (token.contains("}")) {
            nestingLevel--
          }
          if (token.contains("{")) {
            nestingLevel++
          }

          // Example: starting at 0, the tokens "{", "}", "}" give levels 1, 0 and -1, so the third
          // token stops the stream.
          if (nestingLevel < 0) {
            return true
          }

          if (nestingLevel > 4) {
            return true
          }

          return false
        }
      }

      // A fresh criterion per request, since NestedCriterion keeps state
      val DEFAULT: Stopping = object : Stopping {
        override val criterion: Criterion
          get() = NestedCriterion()
      }

      val DONT_STOP: Stopping = object : Stopping {
        override val criterion: Criterion
          get() = Criterion { _, _ -> false }
      }
    }
  }
}
