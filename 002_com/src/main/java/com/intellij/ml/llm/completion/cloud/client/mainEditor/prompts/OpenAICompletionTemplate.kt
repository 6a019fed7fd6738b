/*
 * Builds a fill-in-the-middle chat prompt and cleans up the model's streamed reply. compose spends
 * one character budget in a fixed order: the system instructions first, then the trimmed prefix
 * and suffix from trimFim, then the formatted context attachments. The returned Prompt keeps the
 * last prefix line. postProcess uses it to strip that echoed text from the first streamed part,
 * then removes marker tags from every part.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.client.StreamingParts
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.withIndex

/**
 * Builds a fill-in-the-middle chat prompt where the caret position is marked with [CARET_MARKER].
 */
class OpenAICompletionTemplate(val budget: Int) : CompletionPromptTemplate {

  companion object {
    internal const val CARET_MARKER = "<INSERT_CODE_HERE>"

    internal const val TRIM_GUARD = "...\n"

    /**
     * Tag name that wrapWith puts around the open file's code.
     */
    internal const val CODE_BLOCK = "code"

    /**
     * Returns the text after the last newline, the whole text if there is none, or an empty string
     * if the text ends with a newline.
     */
    private fun getLastLine(text: String): String = text.takeLastWhile { it != '\n' }
  }

  private fun instructionsFor(kit: CloudCompletionLanguageKit): List<PStringEx> {
    return listOf(
      "You are a rock-star ${kit.languageSettings.language.displayName} developer.",
      "You must continue the line of code with existing (if any) symbols without any changes to them and preserve indentation where appropriate.",
      "Don't generate any other text or explanation.",
    ).map(::PString)
  }

  override fun compose(kit: CloudCompletionLanguageKit, context: CloudCompletionContext): Prompt {
    var charBudget = budget

    val system = instructionsFor(kit).joinToString("\n").also {
      charBudget -= it.length
    }

    val contextItemsFormatted = context.format()

    // Prefix and suffix are trimmed before any attachment is counted, so the code around the caret
    // gets the budget ahead of attachments.
    val (trimmedPrefix, trimmedSuffix, newCharBudget) = trimFim(
      initialBudget = budget,
      tokensLeft = charBudget,
      context = context,
    )
    charBudget = newCharBudget

    val lastPrefixLine = getLastLine(trimmedPrefix)

    // takeWhile stops at the first attachment that pushes the budget below zero, so later, smaller
    // items are dropped too. With 100 left and items of 60, 50 and 10, only the first is kept.
    val attachments = contextItemsFormatted.takeWhile {
      charBudget -= it.length
      charBudget >= 0
    }.toList()

    val user = buildString {
      if (attachments.isNotEmpty()) {
        appendLine("Consider the following attachments:")
      }
      for (attachment in attachments) {
        wrapWith("attachment") {
          appendLine(attachment)
        }
      }
      appendLine("Currently opened file:")
      appendLine("Path: ${context.filepath}")
      wrapWith(CODE_BLOCK) {
        append(trimmedPrefix)
        append(CARET_MARKER)
        append(trimmedSuffix)
      }
      appendLine("Fill in the blank to complete the code block.")
      appendLine("Your response should include only the code to replace <INSERT_CODE_HERE>, without surrounding backticks.")
      appendLine("<completion>")
      // Ending the message with the unfinished line leads the model to repeat it; postProcess
      // removes that repeat.
      append(lastPrefixLine)
    }

    return Prompt(PString(system), PString(user), lastPrefixLine)
  }

  class Prompt(
    val system: PStringEx,
    val user: PStringEx,
    val lastLine: String
  ) : CompletionPromptTemplate.Prompt {
    override fun toChatMessage(): LLMChat = CloudCompletionViaChatNetworkImpl.toCompletionChat(system, user)

    override suspend fun postProcess(
      kit: CloudCompletionLanguageKit,
      response: Flow<StreamingParts>
    ): Flow<StreamingParts> {
      return response.withIndex().map {(idx, part)->
        when(idx) {
          // Only the first part can carry the repeated line; if it does not start with it exactly,
          // removePrefix leaves it unchanged.
          0 -> StreamingParts.Line(part.content.removePrefix(lastLine))
          else -> part
        }
      }.map { part ->
        val content = part.content

        val newContent = content
          .replace("<SKIP>", "")
          .replace(CARET_MARKER, "")
          .replace("</completion>", "")
          .replace("</code>", "")

        // An untouched part is passed through as it is; a changed one is rebuilt as a Line.
        if (newContent == content) part else StreamingParts.Line(newContent)
      }
    }
  }
}
