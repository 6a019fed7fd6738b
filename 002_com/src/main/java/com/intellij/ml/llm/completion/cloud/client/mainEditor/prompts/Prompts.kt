package com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext

fun StringBuilder.wrapWith(tag: String, block: StringBuilder.() -> Unit): StringBuilder {
  append("<$tag>").appendLine()
  block()
  append("</$tag>").appendLine()
  return this
}

/**
 * For FIM completion trim context: use 1/2 of allowed context tokens length for trimming prefix and
 * 1/4 for trimming suffix.
 * Returns trimmed prefix, trimmed suffix and the tokens left after subtracting their lengths.
 */
fun trimFim(initialBudget: Int, tokensLeft: Int, context: CloudCompletionContext): Triple<String, String, Int> {
  var tokenCounter = tokensLeft
  val quotaForPrefix = initialBudget / 2

  // take as much as possible from prefix
  val trimmedPrefix = trimFromEnd(context.prefix.string, quotaForPrefix)
  // Character count stands in for tokens here; the "...\n" marker added by trimming is counted
  // too.
  tokenCounter -= trimmedPrefix.length

  // then take up to a quarter of the budget from suffix
  val quotaForSuffix = initialBudget / 4
  // Example: initialBudget 1000 gives the prefix 500 and the suffix 250, leaving a quarter for
  // other context.
  val trimmedSuffix = trimFromStart(context.suffix.string, quotaForSuffix)
  tokenCounter -= trimmedSuffix.length

  return Triple(trimmedPrefix, trimmedSuffix, tokenCounter)
}

private fun trimFromEnd(text: String, budget: Int): String {
  // Text shorter than the budget is returned whole, without the "..." marker.
  if (budget > text.length) return text
  var tokensSpent = 0
  // Keeps whole lines from the end until their summed length reaches the budget; newlines are not
  // counted, and the line that reaches the budget is dropped.
  val linesTrimmed = text.lines().takeLastWhile {
    tokensSpent += it.length
    tokensSpent < budget
  }

  return linesTrimmed.joinToString("\n", prefix = "...\n")
}

private fun trimFromStart(text: String, budget: Int): String {
  if (budget > text.length) return text
  var tokensSpent = 0
  // Same as trimFromEnd but keeps lines from the start, and the marker goes after them.
  val linesTrimmed = text.lineSequence().takeWhile {
    tokensSpent += it.length
    tokensSpent < budget
  }

  return linesTrimmed.joinToString("\n", postfix = "...\n")
}

fun CloudCompletionContext.format(): Sequence<String> {
  return items.asSequence().map { item ->
    buildString {
      appendLine("Filepath: ${item.filepath}")
      wrapWith("code") {
        append(item.content).appendLine()
      }
    }
  }
}

/**
 * Tokens are removed in list order, so a token formed only after an earlier removal is also
 * removed.
 */
fun String.removeExtraTokens(tokens: List<String>) =  tokens.fold(this) { result, token -> result.replace(token, "") }
