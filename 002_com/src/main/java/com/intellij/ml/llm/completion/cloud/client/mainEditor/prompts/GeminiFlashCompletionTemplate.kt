/*
 * Builds a fill-in-the-middle prompt for a cloud completion model. compose first has trimFim cut
 * the caret-side prefix and suffix, and it returns whatever character allowance is left. Formatted
 * context attachments then fill that allowance in order. The message is the fixed instruction and
 * output-format lines, the attachments wrapped in attachment blocks, the current file path, and
 * then the prefix, FIM, SUFFIX and suffix markers closed by FILE_SEPARATOR. The prompt goes back
 * with the four marker strings as extra tokens.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.ml.llm.completion.cloud.client.CompletionPromptTemplate
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.openapi.diagnostic.Logger

class GeminiFlashCompletionTemplate(val budget: Int) : CompletionPromptTemplate {

  companion object {
    private const val PREFIX = "<|prefix|>"
    private const val SUFFIX = "<|suffix|>"
    private const val FIM = "<|fim|>"
    private const val FILE_SEPARATOR = "<|file_separator|>"

    private val logger = MLCompletionLogger(Logger.getInstance(GeminiFlashCompletionTemplate::class.java))

    /**
     * Returned beside the message so the marker strings travel with the prompt as extra tokens
     * rather than only as plain text.
     */
    private val extraTokens = listOf(PREFIX, SUFFIX, FIM, FILE_SEPARATOR)
  }

  private val initialInstructionsFor = listOf(
    "You are a code completion assistant.",
    "Your task is to fill markers in code based on provided context").map { PString(it) }

  private val outputFormat = listOf(
    "Do not repeat code from before and after $FIM marker in output.",
    "Response should contain only the code required to replace $FIM marker, enclosed between $FIM markers with NO backticks.",
    "Follow code style already present in context",
    "Leave the output empty if no code is required to be added to fill-in the maker.",

    """## Example:

<|prefix|>
class HelloWorld {
    $FIM$SUFFIX
}

## Output:

${FIM}public static void main(String[] args) {
        System.out.println("Hello, World!");
    }$SUFFIX"""
  ).map { PString(it) }

  private fun appendAll(sb: StringBuilder, lines: List<PStringEx>) {
    // Each entry is followed by its own newline, so the instruction and format lists stay one
    // entry per line.
    lines.forEach { sb.append(it).appendLine() }
  }

  override fun compose(kit: CloudCompletionLanguageKit, context: CloudCompletionContext): CompletionPromptTemplate.Prompt {
    // The single budget is passed as both trimFim limits, and the third value is what remains for
    // attachments.
    val (prefix, suffix, charsLeft) = trimFim(budget, budget, context)
    var charBudget = charsLeft
    // Attachments are kept in order until the running total goes negative, and the first one that
    // does not fit ends the list. With 100 chars left and attachments of 60, 50 and 10, only the
    // first is kept, because 50 would leave -10 and the 10 is never tried.
    val attachments = context.format().takeWhile { attachment ->
      charBudget -= attachment.length
      charBudget >= 0
    }.toList()

    val message = StringBuilder().apply {
      appendAll(this, initialInstructionsFor)
      appendAll(this, outputFormat)

      if (attachments.isNotEmpty()) {
        appendLine("Consider the following attachments from other files:")
        attachments.forEach { attachment ->
          wrapWith("attachment") {
            append(attachment).appendLine()
          }
        }
      }
      appendLine("Current file: ${context.filepath}")
      // The FIM marker sits directly before SUFFIX, which matches the example in outputFormat, so
      // the gap is at the end of the prefix.
      append(PREFIX)
      append(prefix)
      append(FIM)
      append(SUFFIX)
      append(suffix)
      append(FILE_SEPARATOR)
    }.toString()

    return PromptWithExtraTokens(PString(message), extraTokens)
  }
}
