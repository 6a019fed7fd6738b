/*
 * Turns completion diagnostic events into readable text messages stamped with the current time.
 * Text messages pass through unchanged, and session and next-edit messages go to a formatter for
 * their payload type. Any other event gives null. The session formatter builds one string per
 * payload kind, sometimes multi-line with aligned columns, and skips payloads that have nothing to
 * report.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter

internal fun MLCompletionEvent.toTextMessage(): TextMessage? {
  if (this is TextMessage) {
    return this
  }
  if (this is SessionMessage) {
    return toTextMessage(payload)
  }
  if (this is NextEditSessionMessage) {
    return toTextMessage(payload)
  }
  return null
}

/**
 * The when is an expression and has no else, so it must cover every payload subclass, and a new
 * subclass needs a branch here. FilteredRaw and FilteredAnalyzed give null when nothing was
 * filtered, while Grouped and Mappings give an empty string instead.
 */
private fun toTextMessage(payload: SessionMessagePayload): TextMessage? {
  val text: String? = when (payload) {
    is ContextMessage -> "Context assembled in ${payload.timeToAssemble.inWholeMilliseconds}ms"
    is CompletionInvoked -> "Completion invoked"
    is SilentCompletion -> "Silent completion"
    is IncompatibleUxMode -> "Cannot show a completion because of incompatible UX mode"
    is MultilineApplicability -> "Multi-line can be requested: ${payload.result}"
    is ClientSelected -> "Client selected ${payload.name}"
    is SkipReason -> "Skip due to ${payload.reason}"
    is ModelInferred -> "Model inferred with generation_id ${payload.generationId} in ${payload.duration.inWholeMilliseconds}ms"
    is PipelineStartsWith -> buildString {
      appendLine("Got ${payload.proposals.size} raw ML proposals")
      // maxOf throws on an empty list, so this branch needs at least one proposal. The width pads
      // each suggestion so the brackets line up: "ab" and "abcd" both take 4 columns.
      val maxSuggestionWidth = payload.proposals.maxOf { it.suggestion.length }
      for (proposal in payload.proposals) {
        appendLine("\t${proposal.suggestion.padEnd(maxSuggestionWidth)} [${describe(proposal)}]")
      }
    }
    is FilteredRaw -> filterDescription(payload.items)
    is FilterModelMessage -> payload.run {
      "Filter model (state=$state) for ${proposal.suggestion} executed with $response. " +
      "Should pass=$pass, took ${payload.duration.inWholeMilliseconds}ms"
    }
    is RawFilteringCompleted -> "Raw filtering took ${payload.duration.inWholeMilliseconds}ms"
    is Grouped -> buildString {
      // Groups whose extra list has exactly one entry are left out.
      val moreThanOne = payload.groups.filter { (_, extra) -> extra.size != 1 }
      if (moreThanOne.isNotEmpty()) {
        appendLine("Some elements were grouped")
        for ((base, extra) in moreThanOne) {
          appendLine("\t${base.suggestion} <- ${extra.map { it.suggestion }}")
        }
      }
    }
    is Mapper -> "Mapper '${payload.mapperDiagnostics.name}' took " +
                 "${"%.3f".format(payload.mapperDiagnostics.totalTimeMs)}ms and transformed ${payload.mapperDiagnostics.mappings.size} out of ${payload.mapperDiagnostics.invocations} variants"
    is Mappings -> buildString {
      // Pairs proposals by position, and zip stops at the shorter list. Only pairs whose
      // suggestion text changed are reported.
      val differences = payload.before.zip(payload.after).filter { (first, second) -> first.suggestion != second.suggestion }
      if (differences.isNotEmpty()) {
        appendLine("Some elements were transformed due to Mapping")
        // Pads originals to the widest one, so "foo" and "x" both take 3 columns and the arrows
        // align.
        val maxLen = differences.maxOf { (first, _) -> first.suggestion.length }
        for ((base, transformed) in differences) {
          appendLine("\t${base.suggestion.padEnd(maxLen)} -> ${transformed.suggestion}")
        }
      }
    }
    is FilteredAnalyzed -> filterDescription(payload.items)
    is Analyzed -> "Analyzing for all ${payload.proposals.size} suggestions took ${payload.duration}ms"
    is ResultProposals -> "Result proposals:\n" + payload.proposals.joinToString("\n") { it.suggestion }
    is AnalyzedFilteringCompleted -> "Analyzed filtering took ${payload.duration.inWholeMilliseconds}ms"
    is AddCachedProposals, is ProposalForFilterModel -> null
  }
  // Null text means no message, and otherwise the message gets the current epoch milliseconds.
  return text?.let { TextMessage(it, System.currentTimeMillis()) }
}

/**
 * Lists only proposals rejected by at least one filter and names just the first filter for each.
 * For {a→[], b→[F1, F2]} the result is the header line followed by "b <- " and F1's string form.
 * It returns null when nothing was rejected.
 */
private fun <T : MLCompletionProposal> filterDescription(items: Map<T, List<ProposalFilter>>): String? {
  val filteredWithReasons = items.filterValues { it.isNotEmpty() }
  if (filteredWithReasons.isEmpty()) return null

  return filteredWithReasons.entries.joinToString("\n", prefix = "Some elements were filtered:\n") { (base, filters) ->
    "${base.suggestion} <- ${filters.first()}"
  }
}

/**
 * Overloads are chosen at compile time by the proposal's static type, and raw proposals show only
 * their score.
 */
private fun describe(proposal: RawMLCompletionProposal): String {
  return "score: ${proposal.score}"
}

private fun describe(proposal: AnalyzedMLCompletionProposal): String {
  return "correctness: ${proposal.correctnessState}, suffix: ${proposal.suffix.presentation}"
}

/**
 * Always returns a message, because every branch of this exhaustive when yields text.
 */
private fun toTextMessage(payload: NextEditSessionMessagePayload): TextMessage {
  return payload.run {
    when (this) {
      is NextEditModelResponse -> "Model responded with \n$generation"
      is NextEditComputed -> "Computed $diffs diffs"
      is NextEditConsideredChange -> "Considered changed $path with text \n$text"
      is NextEditPromptComposed -> "Prompt composed: \n ${this.payload}"
      is NextEditTargetFile -> "Target set to $after"
    }
  }.let { TextMessage(it, System.currentTimeMillis()) }
}
