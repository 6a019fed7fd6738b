/*
 * Plugs full-line completion into the generic request executor. The given client composes the
 * context and backs the model task, FullLinePipelineProvider builds the pipeline, and one store
 * holds the caches. The pipeline provider fixes how red code is treated, how many proposals are
 * analyzed and which filter-model setting applies.
 */
package org.jetbrains.completion.full.line.impl.platform.request.executor

import com.intellij.ml.inline.completion.execution.MLCompletionRequestExecutor
import com.intellij.ml.inline.completion.execution.MLCompletionTask
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKey
import com.intellij.ml.inline.completion.impl.cache.MLInlineCompletionCache
import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineProvider
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.SequentialProposalsAnalyzer
import com.intellij.ml.inline.completion.impl.relevance.FilterModelProcessing
import org.jetbrains.completion.full.line.providers.FullLineCompletionClient
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.request.FullLineRequest

/** Runs a full-line request with [client]: caches first, then the model task, then the pipeline. */
internal class FullLineRequestExecutor(private val client: FullLineCompletionClient) :
  MLCompletionRequestExecutor<FullLineCompletionContext, FullLineRequest>() {
  override suspend fun composeContext(request: FullLineRequest): FullLineCompletionContext? = client.composeContext(request)

  override suspend fun getPipelineProvider(request: FullLineRequest): MLCompletionPipelineProvider = FullLinePipelineProvider(request)

  /**
   * Every executor returns the same companion cache. Results therefore outlive the executor that
   * FullLineCompletionClient.getCompletion creates on each call.
   */
  override suspend fun getCaches(request: FullLineRequest): MLInlineCompletionCache = caches

  /**
   * The request and cache key are not used here. The task is built from the composed context and
   * the client alone.
   */
  override suspend fun createExecutionTask(
    request: FullLineRequest, context: FullLineCompletionContext, cacheKey: LightweightCacheKey,
  ): MLCompletionTask<List<RawMLCompletionProposal>> = FullLineCompletionTask(context, client)

  companion object {
    // One cache for the application, shared by every client and language that goes through this
    // executor.
    private val caches = MLInlineCompletionCache()
  }
}

/** The pipeline of full-line proposals: red code with critical problems is not shown; the filter model runs as the language says. */
internal class FullLinePipelineProvider(request: FullLineRequest) : MLCompletionPipelineProvider(request) {
  override val redCodePolicy: RedCodePolicy = RedCodePolicy.HIDE_CRITICAL
  override val maxSuggestionsForAnalysis: Int = 3
  /**
   * The analyzer gets the same red-code policy as the provider, so both hide proposals with
   * critical problems alike.
   */
  override val analyzer = SequentialProposalsAnalyzer(request.languageKit, request.parameters, request.sessionLogger, redCodePolicy)
  /**
   * The language's filter-model state is read when the provider is built, once per request. A
   * settings change therefore applies from the next request on.
   */
  override val filterModelProcessing = FilterModelProcessing.fromDetails(request.languageKit.languageSettings.filterModelState)
}
