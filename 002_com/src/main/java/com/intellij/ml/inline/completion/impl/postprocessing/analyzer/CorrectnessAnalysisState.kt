package com.intellij.ml.inline.completion.impl.postprocessing.analyzer

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.HighlightedRange
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font

/** What the correctness analysis found in a proposal; [Unknown] when it didn't run. */
sealed interface CorrectnessAnalysisState {
  data object Unknown : CorrectnessAnalysisState

  data class Analyzed(val errors: List<CorrectnessError>) : CorrectnessAnalysisState

  /** The problems found; none when the analysis didn't run. */
  fun errors(): List<CorrectnessError> = (this as? Analyzed)?.errors.orEmpty()

  /** The problems to mark in the shown suggestion (offsets in it): critical ones red, acceptable ones amber, underlined. */
  fun highlights(): List<HighlightedRange> = (this as? Analyzed)?.errors.orEmpty().map {
    // Any severity other than CRITICAL gets the amber colour.
    val color = if (it.severity == Severity.CRITICAL) Color(0xE0, 0x40, 0x40) else Color(0xE0, 0xA0, 0x30)
    // Foreground and background stay null, so the text keeps its own colours and only the
    // underline is coloured.
    HighlightedRange(it.location, TextAttributes(null, null, color, Font.PLAIN).apply { effectType = EffectType.LINE_UNDERSCORE })
  }
}

/**
 * Turns a raw proposal into an analyzed one.
 */
fun interface ProposalAnalyzer {
  fun analyze(proposal: RawMLCompletionProposal): AnalyzedMLCompletionProposal
}

/** Whether [policy] lets [proposal] be shown; a proposal that wasn't analyzed can't be judged, so it may. */
fun satisfies(proposal: AnalyzedMLCompletionProposal, policy: RedCodePolicy): Boolean {
  // Unknown returns here before the policy is read, so even HIDE_ANY lets an unanalyzed proposal
  // through.
  val errors = (proposal.correctnessState as? CorrectnessAnalysisState.Analyzed)?.errors ?: return true
  return when (policy) {
    RedCodePolicy.SHOW_ALL -> true
    // Acceptable (non-critical) errors still pass.
    RedCodePolicy.HIDE_CRITICAL -> errors.none { it.severity == Severity.CRITICAL }
    // Only a proposal with no errors at all passes.
    RedCodePolicy.HIDE_ANY -> errors.isEmpty()
  }
}
