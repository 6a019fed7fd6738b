package com.intellij.ml.inline.completion.impl.postprocessing.filter

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal

/**
 * A check a proposal must pass to be shown: true keeps it. A filter checks the raw proposal, and again the analyzed one.
 */
interface ProposalFilter {
  fun checkRaw(proposal: RawMLCompletionProposal): Boolean

  fun checkAnalyzed(proposal: AnalyzedMLCompletionProposal): Boolean

  /** The filter as the diagnostics window names it. */
  val debugDescription: String get() = toString()

  /** A filter that passes everything its override doesn't check; [description] names it in the logs. */
  abstract class Adapter(private val description: String) : ProposalFilter {
    // Passes by default, so a subclass overrides only the stage it checks.
    override fun checkRaw(proposal: RawMLCompletionProposal): Boolean = true

    // Reruns checkRaw on the raw part, so a filter overriding only checkRaw gives the same verdict
    // at both stages.
    override fun checkAnalyzed(proposal: AnalyzedMLCompletionProposal): Boolean = checkRaw(proposal.raw)

    override fun toString(): String = description
  }
}
