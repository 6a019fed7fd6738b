/*
 * Builds a prefix/suffix completion prompt for a Mistral-style model. Like the other templates, it
 * lets trimFim trim the code around the caret and spends the remaining character allowance on
 * context items. Each item becomes a block headed by its path. The message lists the instructions,
 * then the items, then the current file with the suffix before the prefix, and ends at a [CARET]
 * marker. It is logged at debug level and returned with the two marker tokens.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts

import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.openapi.diagnostic.Logger

class MistralCompletionTemplate(val budget: Int) : CompletionPromptTemplate {

  companion object {
    private const val PREFIX = "[PREFIX]"
    private const val SUFFIX = "[SUFFIX]"

    private val logger = MLCompletionLogger(Logger.getInstance(MistralCompletionTemplate::class.java))

    private val extraTokens = listOf(PREFIX, SUFFIX)
  }

  /**
   * The sequence is lazy, so once takeWhile stops, no later items are formatted.
   */
  private fun mistralFormat(context: CloudCompletionContext) =
    context.items.asSequence().map { item: ContextItem ->
      StringBuilder().apply {
        appendLine("+++++ ${item.filepath}")
        appendLine(item.content)
      }.toString()
    }

  override fun compose(kit: CloudCompletionLanguageKit, context: CloudCompletionContext): CompletionPromptTemplate.Prompt {
    val (prefix, suffix, charsLeft) = trimFim(budget, budget, context)
    var charBudget = charsLeft
    // The budget counts the full formatted block, header line and trailing newline included. Items
    // are added until the first one that would push the allowance below zero.
    val attachments = mistralFormat(context).takeWhile { attachment ->
      charBudget -= attachment.length
      charBudget >= 0
    }.toList()

    val message = StringBuilder().apply {
      appendLine("You are a code completion assistant.")
      appendLine("You must continue the line of code with existing (if any) symbols without any changes to them and preserve indentation where appropriate.")
      appendLine("Don't generate any other text or explanation.")
      appendLine("Don't repeat code from the beginning of the scope, continue the last line in [PREFIX] and the first line in [SUFFIX].")
      appendLine("If nothing should be inserted, output [STOP] and finish.")
      appendLine("Continue code from [CARET] to [SUFFIX]")
      appendLine("Relevant items from other files:")
      // When nothing fits, this adds an empty line, and the heading above is still written.
      appendLine(attachments.joinToString(separator = "\n\n"))
      appendLine("Current file:")
      appendLine("+++++ ${context.filepath}")
      // The suffix comes first and the prefix last, so the text ends where the model should
      // continue.
      append(SUFFIX)
      appendLine(suffix)
      append(PREFIX)
      append(prefix)
      append("[CARET]")
    }.toString()
    logger.debug("Prompt:\n$message")
    return PromptWithExtraTokens(PString(message), extraTokens)
  }
}
