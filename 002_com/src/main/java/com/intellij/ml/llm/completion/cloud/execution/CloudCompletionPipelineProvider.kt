package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineProvider
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.SequentialProposalsAnalyzer
import com.intellij.ml.inline.completion.impl.relevance.FilterModelProcessing
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest

/**
 * The post-processing of cloud proposals: critical red code is hidden, one proposal is analyzed at a time, and the
 * cloud's filter model verdict comes with the proposal.
 */
internal class CloudCompletionPipelineProvider(request: CloudCompletionRequest) : MLCompletionPipelineProvider(request) {
  /**
   * Only critical red code is hidden; milder problems still show.
   */
  override val redCodePolicy: RedCodePolicy = RedCodePolicy.HIDE_CRITICAL
  /**
   * Only one proposal is analyzed at a time.
   */
  override val maxSuggestionsForAnalysis: Int = 1
  /**
   * The analyzer gets the same red-code policy.
   */
  override val analyzer: SequentialProposalsAnalyzer =
    SequentialProposalsAnalyzer(request.languageKit, request.parameters, request.sessionLogger, redCodePolicy)
  /**
   * The filter model's settings come from the language's settings.
   */
  override val filterModelProcessing: FilterModelProcessing =
    FilterModelProcessing.fromDetails(request.languageKit.languageSettings.filterModelState)
}
