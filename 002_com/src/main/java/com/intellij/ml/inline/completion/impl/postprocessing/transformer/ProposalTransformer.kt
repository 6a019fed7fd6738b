package com.intellij.ml.inline.completion.impl.postprocessing.transformer

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal

/**
 * A step that rewrites a proposal: the raw one before analysis, and (if it needs to) the analyzed one after.
 */
interface ProposalTransformer {
  fun transformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal

  /**
   * By default the analyzed proposal is kept as it is.
   */
  fun transformAnalyzed(proposal: AnalyzedMLCompletionProposal): AnalyzedMLCompletionProposal = proposal
}

/**
 * A transformer that records, for the diagnostics window, how often it ran, how long it took and what it changed.
 */
abstract class DiagnosableProposalTransformer : ProposalTransformer {
  data class Mapping(val original: MLCompletionProposal, val transformed: MLCompletionProposal)

  data class MapperDiagnostics(val name: String, val totalTimeMs: Double, val mappings: List<Mapping>, val invocations: Int)

  private val mappings = mutableListOf<Mapping>()
  private var invocations = 0
  private var totalNanos = 0L

  protected abstract fun doTransformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal

  final override fun transformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal {
    val started = System.nanoTime()
    // Runs outside the lock; only the bookkeeping below is synchronized.
    val transformed = doTransformRaw(proposal)
    synchronized(mappings) {
      // A mapping is recorded only when the text changed.
      totalNanos += System.nanoTime() - started
      invocations++
      if (transformed.suggestion != proposal.suggestion) mappings += Mapping(proposal, transformed)
    }
    return transformed
  }

  /**
   * Nanoseconds to milliseconds: 2,500,000 ns gives 2.5. The list is copied, so later calls don't
   * change a snapshot.
   */
  fun provideDiagnostics(): MapperDiagnostics =
    synchronized(mappings) { MapperDiagnostics(javaClass.simpleName, totalNanos / 1e6, mappings.toList(), invocations) }

  /**
   * Resets the counters and the recorded mappings.
   */
  fun clearDiagnostics() = synchronized(mappings) {
    mappings.clear()
    invocations = 0
    totalNanos = 0
  }
}
