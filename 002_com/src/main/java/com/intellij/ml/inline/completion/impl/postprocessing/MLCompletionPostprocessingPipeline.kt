/*
 * Turns raw ML inline-completion proposals into at most one final proposal through a fixed
 * sequence of stages that run drives: raw transformation, grouping of similar proposals, raw
 * filtering, analysis of a capped prefix, analyzed transformation, analyzed filtering, and a
 * filter-model check on the first survivor. Transformation and filtering run inside
 * completionPipelineReadAction on the request's editor. Each stage reports its input, output or
 * timing to the session reporter. Filtering yields a map from each proposal to the filters it
 * failed, and selectValidProposals decides which proposals survive from that map.
 */
package com.intellij.ml.inline.completion.impl.postprocessing

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.diagnostic.AnalyzedFilteringCompleted
import com.intellij.ml.inline.completion.impl.diagnostic.FilteredAnalyzed
import com.intellij.ml.inline.completion.impl.diagnostic.FilteredRaw
import com.intellij.ml.inline.completion.impl.diagnostic.Grouped
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.diagnostic.MapperAnalyzed
import com.intellij.ml.inline.completion.impl.diagnostic.MapperRaw
import com.intellij.ml.inline.completion.impl.diagnostic.MappingsAnalyzed
import com.intellij.ml.inline.completion.impl.diagnostic.MappingsRaw
import com.intellij.ml.inline.completion.impl.diagnostic.PipelineStartsWith
import com.intellij.ml.inline.completion.impl.diagnostic.PreviewContext
import com.intellij.ml.inline.completion.impl.diagnostic.ProposalForFilterModel
import com.intellij.ml.inline.completion.impl.diagnostic.RawFilteringCompleted
import com.intellij.ml.inline.completion.impl.diagnostic.ResultProposals
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.SequentialProposalsAnalyzer
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.ml.inline.completion.impl.postprocessing.grouper.RawProposalsGrouper
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.DiagnosableProposalTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer
import com.intellij.ml.inline.completion.impl.relevance.FilterModelProcessing
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.time.Instant
import kotlin.time.Duration
import kotlin.time.measureTimedValue

/**
 * Soft and hard filters are applied in the same way and differ only when survivors are selected.
 * The same transformer list serves both the raw and the analyzed passes.
 */
internal class MLCompletionPostprocessingPipeline(
  softFilters: List<ProposalFilter>,
  private val hardFilters: List<ProposalFilter>,
  private val muteSoftFilters: Boolean,
  private val rawTransformers: List<ProposalTransformer>,
  private val grouper: RawProposalsGrouper,
  private val analyzer: SequentialProposalsAnalyzer,
  private val maxSuggestionsForAnalysis: Int, // Do it for all proposals?
  private val filterModelProcessing: FilterModelProcessing,
  private val sessionLogger: MLCompletionSessionEventsReporter
) {
  /**
   * Soft filters come first, so each list of failed filters names soft failures before hard ones.
   * A filter present in both lists still counts as hard, because hasHardFailure only checks
   * membership in hardFilters.
   */
  private val filters: List<ProposalFilter> = softFilters + hardFilters

  /**
   * Each proposal is folded through rawTransformers in list order, with each transformer receiving
   * the previous one's output; an empty transformer list returns the proposals unchanged. The
   * measured duration includes acquiring the read action.
   */
  private suspend fun transformRaw(parameters: MLCompletionParameters, proposals: List<RawMLCompletionProposal>): List<RawMLCompletionProposal> {
    // XXX: can be done in parallel.
    return measureTimedValue {
      completionPipelineReadAction(parameters.editor) {
        proposals.map { proposal -> rawTransformers.fold(proposal) { acc, transformer -> transformer.transformRaw(acc) } }
      }
    }.also {
      onRawTransformationsFinished(proposals, it.value, it.duration)
    }.value
  }

  private fun onRawTransformationsFinished(
    original: List<RawMLCompletionProposal>,
    transformed: List<RawMLCompletionProposal>,
    duration: Duration,
  ) {
    sessionLogger.fire { MappingsRaw(original, transformed, duration) }
    // Only diagnosable transformers report here; their diagnostics are read and then cleared, so
    // the analyzed pass reports only what it gathered itself.
    rawTransformers
      .filterIsInstance<DiagnosableProposalTransformer>()
      .forEach {
        sessionLogger.fire { MapperRaw(it.provideDiagnostics()) }
        it.clearDiagnostics()
      }
  }

  /**
   * The grouper's result is logged whole, but only its keys go forward, so the other members of
   * each group are dropped at this point.
   */
  private fun group(proposals: List<RawMLCompletionProposal>): List<RawMLCompletionProposal> {
    val (grouped, duration) = measureTimedValue { grouper.groupSimilar(proposals) }
    sessionLogger.fire { Grouped(grouped, duration) }
    return grouped.keys.toList()
  }

  /**
   * Membership is checked with contains, so it relies on the filters' equality.
   */
  private fun hasHardFailure(proposalFilters: List<ProposalFilter>) = proposalFilters.any { hardFilters.contains(it) }

  /**
   * A proposal with no failures always survives; with muteSoftFilters set, one that failed only
   * soft filters also survives. For example, failures [softA] keep the proposal only when muted,
   * while [softA, hardB] drop it either way.
   */
  private fun <T: MLCompletionProposal> selectValidProposals(results: Map<out T, List<ProposalFilter>>) : List<T> {
    return results.filterValues { it.isEmpty() || (muteSoftFilters && !hasHardFailure(it)) }.keys.toList()
  }

  private suspend fun filterRawProposals(
    parameters: MLCompletionParameters,
    groupedProposals: List<RawMLCompletionProposal>,
  ): Map<RawMLCompletionProposal, List<ProposalFilter>> {
    val (filteredProposals, time) =
      measureTimedValue {
        completionPipelineReadAction(parameters.editor) {
          filterRaw(groupedProposals)
        }
      }
    sessionLogger.fire { RawFilteringCompleted(filteredProposals, time) }
    return filteredProposals
  }

  /**
   * Callers must hold the read lock; filterRawProposals provides it through
   * completionPipelineReadAction.
   */
  @RequiresReadLock
  private fun filterRaw(items: List<RawMLCompletionProposal>): Map<RawMLCompletionProposal, List<ProposalFilter>> {
    // A filter counts as failed for a proposal when its checkRaw returns false.
    return processWith(items, filters) { item -> checkRaw(item) }.also { sessionLogger.fire { FilteredRaw(it) } }
  }

  private suspend fun analyzeProposals(
    rawProposals: List<RawMLCompletionProposal>,
  ): List<AnalyzedMLCompletionProposal> {
    // Only the first maxSuggestionsForAnalysis survivors are analyzed. With 5 survivors and a cap
    // of 3, the last 2 are discarded; a cap of 0 analyzes nothing, and a negative cap makes take
    // throw IllegalArgumentException.
    val proposalsForAnalysis = rawProposals.take(maxSuggestionsForAnalysis)
    return analyzer.analyze(proposalsForAnalysis)
  }

  private suspend fun transformAnalyzed(parameters: MLCompletionParameters, proposals: List<AnalyzedMLCompletionProposal>): List<AnalyzedMLCompletionProposal> {
    // XXX: can be done in parallel.
    return measureTimedValue {
      completionPipelineReadAction(parameters.editor) {
        // This pass reuses rawTransformers and calls transformAnalyzed on each of them, again in
        // list order.
        proposals.map { proposal -> rawTransformers.fold(proposal) { acc, transformer -> transformer.transformAnalyzed(acc) } }
      }
    }.also {
      onAnalyzedTransformationsFinished(proposals, it.value, it.duration)
    }.value
  }

  private fun onAnalyzedTransformationsFinished(
    original: List<AnalyzedMLCompletionProposal>,
    transformed: List<AnalyzedMLCompletionProposal>,
    duration: Duration,
  ) {
    sessionLogger.fire { MappingsAnalyzed(original, transformed, duration) }
    rawTransformers
      .filterIsInstance<DiagnosableProposalTransformer>()
      .forEach {
        sessionLogger.fire { MapperAnalyzed(it.provideDiagnostics()) }
        it.clearDiagnostics()
      }
  }

  private suspend fun filterAnalyzedProposals(
    parameters: MLCompletionParameters,
    analyzed: List<AnalyzedMLCompletionProposal>,
  ): Map<AnalyzedMLCompletionProposal, List<ProposalFilter>> {
    val (filteredProposals, duration) =
      measureTimedValue {
        completionPipelineReadAction(parameters.editor) {
          filterAnalyzed(analyzed)
        }
      }
    sessionLogger.fire { AnalyzedFilteringCompleted(filteredProposals, duration) }
    return filteredProposals
  }

  @RequiresReadLock
  private fun filterAnalyzed(items: List<AnalyzedMLCompletionProposal>): Map<AnalyzedMLCompletionProposal, List<ProposalFilter>> {
    // A filter counts as failed for a proposal when its checkAnalyzed returns false.
    return processWith(items, filters) { item -> checkAnalyzed(item) }.also { sessionLogger.fire { FilteredAnalyzed(it) } }
  }

  /**
   * Only the first surviving proposal is considered and any others are discarded. Proposals marked
   * as coming from an external model skip both the filter model and its logging.
   */
  private suspend fun processFilterModel(filteredAnalyzed: List<AnalyzedMLCompletionProposal>, request: MLCompletionRequest): AnalyzedMLCompletionProposal? {
    val proposal = filteredAnalyzed.firstOrNull() ?: return null
    if (proposal.details.contains(MLCompletionProposalsDetails.EXTERNAL_MODEL_MARKER)) return proposal
    val document = request.parameters.editor.document
    sessionLogger.fire { ProposalForFilterModel(proposal, document, request.parameters.offset, request.parameters.file) }
    val shallPass = filterModelProcessing.run(proposal, request)
    // With muteSoftFilters set, a rejection by the filter model is ignored, just as soft-filter
    // failures are.
    return proposal.takeIf { shallPass || muteSoftFilters }
  }

  suspend fun run(proposals: List<@JvmSuppressWildcards RawMLCompletionProposal>, request: MLCompletionRequest): List<AnalyzedMLCompletionProposal> {
    // Empty input returns before any read action or session event.
    if (proposals.isEmpty()) return emptyList()
    onPipelineStart(proposals, request)
    val parameters = request.parameters
    val transformedRaw = transformRaw(parameters, proposals)
    val grouped = group(transformedRaw)
    val filteredRaw = selectValidProposals(filterRawProposals(parameters, grouped))
    val analyzedProposals = analyzeProposals(filteredRaw)
    val transformedAnalyzed = transformAnalyzed(parameters, analyzedProposals)
    val filteredAnalyzedProposals = selectValidProposals(filterAnalyzedProposals(parameters, transformedAnalyzed))
    val proposal =
      processFilterModel(filteredAnalyzedProposals, request) ?: return emptyList()
    sessionLogger.fire { ResultProposals(listOf(proposal), Instant.now()) }
    return listOf(proposal)
  }

  private suspend fun onPipelineStart(proposals: List<RawMLCompletionProposal>, request: MLCompletionRequest) {
    val editor = request.parameters.editor
    // The file text is split at the caret offset. The offset must lie within 0..text length, or
    // substring throws StringIndexOutOfBoundsException.
    val previewContext = completionPipelineReadAction(editor) {
      val fileText = request.parameters.file.text
      val offset = request.parameters.offset
      PreviewContext(fileText.substring(0, offset),
                     fileText.substring(offset),
                     request.parameters.accurateLanguage)
    }
    sessionLogger.fire { PipelineStartsWith(proposals, previewContext) }
  }

  @Deprecated("Will be inlined soon")
  suspend fun runForExactMatchCached(proposal: AnalyzedMLCompletionProposal): AnalyzedMLCompletionProposal? {
    sessionLogger.fire { ResultProposals(listOf(proposal), Instant.now()) }
    return proposal
  }

  /**
   * associateWith keeps the input order. Proposals that are equal to each other collapse into a
   * single key, so duplicates are filtered and returned only once.
   */
  private fun <T : MLCompletionProposal> processWith(
    items: List<T>,
    filters: Iterable<ProposalFilter>,
    predicate: ProposalFilter.(T) -> Boolean
  ): Map<T, List<ProposalFilter>> {
    // The value for each proposal lists the filters it failed, in the order of the filters
    // argument; an empty list means it passed all of them.
    return items.associateWith { proposal ->
      filters.filter { filter -> !filter.predicate(proposal) }
    }
  }
}
