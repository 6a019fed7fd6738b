/*
 * Builds the postprocessing pipeline for one ML inline completion request. It gathers soft and
 * hard proposal filters, an ordered list of text transformers, a same-text grouper, an analyzer
 * and relevance processing. Subclasses supply the red-code policy, the analysis limit, the
 * analyzer and the filter-model processing, and may add filters through the two patch hooks.
 * provide() reads the editor text before the caret under a read action and uses its last line to
 * set up the line-sensitive filters. Each call to provide() builds fresh filter and transformer
 * lists and a fresh proposal context.
 */
package com.intellij.ml.inline.completion.impl.postprocessing

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.SequentialProposalsAnalyzer
import com.intellij.ml.inline.completion.impl.postprocessing.enclosure.MLCompletionProposalsContext
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ASCIIFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.CompletionContainsCommentFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.EmptyStringFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.EqualToOneselfPatternFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.HighEntropyFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.IncorrectCodeFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.LineRepetitionFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProfanityFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProhibitedPatternsFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.ScoreFilter
import com.intellij.ml.inline.completion.impl.postprocessing.filter.secretFilters
import com.intellij.ml.inline.completion.impl.postprocessing.filter.SemanticFilter
import com.intellij.ml.inline.completion.impl.postprocessing.grouper.SameTextGrouper
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.MatchTextAfterCaretTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.RemoveCommentsTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimByUnbalancedCloseEnclosureTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimEmptyLinesAtStartTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimExtraIndentsAtStartTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimMatchedSuffixInCompletionTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimOutOfScopeSimpleTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimSimilarLinesTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimTrailingLineBreaksTransformer
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.TrimTrailingMatchedSymbolsTransformer
import com.intellij.ml.inline.completion.impl.relevance.FilterModelProcessing
import com.intellij.openapi.progress.coroutineToIndicator

/**
 * Every list built here draws on this request for its language kit, editor parameters, pipeline
 * configuration and session logger.
 */
internal abstract class MLCompletionPipelineProvider(
  private val request: MLCompletionRequest
) {
  protected abstract val redCodePolicy: RedCodePolicy

  protected abstract val maxSuggestionsForAnalysis: Int

  /**
   * Defaults to the language's muteFilters setting; it is passed to the pipeline beside the two
   * filter lists, not used here.
   */
  protected open val relaxedFilters: Boolean
    get() = request.languageKit.languageSettings.muteFilters

  protected abstract val analyzer: SequentialProposalsAnalyzer

  protected abstract val filterModelProcessing: FilterModelProcessing

  /**
   * Called after the built-in hard filters are added and before the request's additional hard
   * filters, so subclass filters sit between the two; the default adds nothing.
   */
  protected open fun patchHardFilters(filters: MutableList<ProposalFilter>, lastLine: String) {
  }

  /**
   * Several hard filters are built with lastLine; for a prefix "fun f() {\n  val key = " that is "
   * val key = ".
   */
  private fun getHardFilters(lastLine: String): List<ProposalFilter> {
    val filters = mutableListOf<ProposalFilter>()
    filters += EmptyStringFilter
    filters += ProhibitedPatternsFilter(lastLine)
    filters += ProfanityFilter(lastLine)
    // Added with +=, so whatever secretFilters returns for this line goes into the list at this
    // point.
    filters += secretFilters(lastLine)
    filters += HighEntropyFilter.Hex(lastLine)
    filters += HighEntropyFilter.Base64(lastLine)
    patchHardFilters(filters, lastLine)
    // Filters from the request's pipeline configuration always come last in the hard list.
    filters += request.pipelineConfiguration.additionalHardFilters
    return filters
  }

  /**
   * Same hook as patchHardFilters, for the soft list: after IncorrectCodeFilter and the comment
   * filter, before the configured extra soft filters.
   */
  protected open fun patchSoftFilters(filters: MutableList<ProposalFilter>, lastLine: String) {
  }

  private fun getSoftFilters(lastLine: String): List<ProposalFilter> {
    val filters = mutableListOf<ProposalFilter>()
    filters += ASCIIFilter
    filters += ScoreFilter
    filters += SemanticFilter
    filters += EqualToOneselfPatternFilter
    filters += LineRepetitionFilter
    filters += IncorrectCodeFilter(redCodePolicy)
    filters += CompletionContainsCommentFilter(request.languageKit, request.parameters)
    patchSoftFilters(filters, lastLine)
    filters += request.pipelineConfiguration.additionalSoftFilters
    return filters
  }

  private val parameters: MLCompletionParameters
    get() = request.parameters

  /**
   * The prefix is read once, so both filter lists get the same lastLine.
   */
  suspend fun provide(): MLCompletionPostprocessingPipeline {
    val wholePrefix = getWholePrefix()
    // With no newline the whole prefix is kept, e.g. "abc" gives "abc", while "abc\nde" gives "de"
    // and a prefix ending in "\n" gives an empty string.
    val lastLine = wholePrefix.substringAfterLast("\n")
    return MLCompletionPostprocessingPipeline(
      getSoftFilters(lastLine),
      getHardFilters(lastLine),
      relaxedFilters,
      getTransformers(),
      SameTextGrouper,
      analyzer,
      maxSuggestionsForAnalysis,
      filterModelProcessing,
      request.sessionLogger
    )
  }

  /**
   * The document is read inside completionPipelineReadAction, and only the characters before
   * parameters.offset are kept; protected so subclasses can reuse it.
   */
  protected suspend fun getWholePrefix() = completionPipelineReadAction(parameters.editor) {
    val text = parameters.editor.document.text
    text.substring(0, parameters.offset)
  }

  private suspend fun getTransformers(): List<ProposalTransformer> {
    val transformers = mutableListOf<ProposalTransformer>()
    // MLCompletionProposalsContext is built through coroutineToIndicator, which runs this blocking
    // code under a progress indicator tied to the calling coroutine.
    val proposalsContext = coroutineToIndicator {
      MLCompletionProposalsContext(
        request.languageKit,
        parameters.editor,
        parameters.offset,
        parameters.file
      )
    }
    // Configured extra transformers go first, ahead of every built-in trimming step in the list.
    transformers += request.pipelineConfiguration.additionalTransformers
    transformers += TrimSimilarLinesTransformer()
    // These three trimmers take the document and offset directly instead of the shared proposal
    // context.
    transformers += TrimEmptyLinesAtStartTransformer(parameters.editor.document, parameters.offset)
    transformers += TrimExtraIndentsAtStartTransformer(parameters.editor.document, parameters.offset)
    transformers += TrimOutOfScopeSimpleTransformer(parameters.editor.document, parameters.offset)
    // This and the next two transformers share the single proposalsContext built above for this
    // call.
    transformers += MatchTextAfterCaretTransformer(request.languageKit, proposalsContext)
    transformers += TrimByUnbalancedCloseEnclosureTransformer(request.languageKit, proposalsContext)
    transformers += TrimMatchedSuffixInCompletionTransformer(proposalsContext)
    transformers += TrimTrailingMatchedSymbolsTransformer()
    transformers += TrimTrailingLineBreaksTransformer()
    transformers += RemoveCommentsTransformer(request.languageKit, parameters)
    return transformers
  }
}
