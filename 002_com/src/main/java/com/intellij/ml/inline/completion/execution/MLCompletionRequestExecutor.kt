/*
 * Produces at most one analyzed ML inline completion proposal for a request, trying caches before
 * the model. run reads a cache key and an editor snapshot under a read action. A Runner then
 * tries, in order, an analyzed proposal from the cache, raw cached proposals passed through the
 * postprocessing pipeline, and a new model task. It tries the model task only when both cache
 * paths yield nothing and model calls are allowed. Proposals built from raw entries or from the
 * model are stored back as analyzed entries under the initial key, so a later request with the
 * same key can take the first path.
 */
package com.intellij.ml.inline.completion.execution

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKey
import com.intellij.ml.inline.completion.impl.cache.MLInlineCompletionCache
import com.intellij.ml.inline.completion.impl.diagnostic.AddCachedProposals
import com.intellij.ml.inline.completion.impl.diagnostic.PluginCacheType
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineProvider
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPostprocessingPipeline
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.checkCanceled
import kotlinx.coroutines.flow.firstOrNull

/**
 * Subclasses supply the context, pipeline provider, caches and task; a null context or task ends
 * the model path with no proposal.
 */
internal abstract class MLCompletionRequestExecutor<Context: MLCompletionContext, Request: MLCompletionRequest> {
  protected abstract suspend fun composeContext(request: Request): Context?
  protected abstract suspend fun getPipelineProvider(request: Request): MLCompletionPipelineProvider
  protected abstract suspend fun getCaches(request: Request): MLInlineCompletionCache
  protected abstract suspend fun createExecutionTask(
    request: Request, context: Context, cacheKey: LightweightCacheKey
  ): MLCompletionTask<List<RawMLCompletionProposal>>?

  suspend fun run(request: Request): AnalyzedMLCompletionProposal? {
    val caches = getCaches(request)
    val pipelineProvider = getPipelineProvider(request)
    val pipeline = pipelineProvider.provide()
    val editor = request.parameters.editor
    // The key is taken once, before any work, so every cache read and write in this run uses the
    // same key even if the editor moves on.
    val initialCacheKey = completionPipelineReadAction(editor) {
      LightweightCacheKey.of(editor, request.parameters.offset)
    }
    val initialEditorSnapshot = LightweightEditorSnapshot.of(editor)
    checkCanceled()
    // the result is dropped if the document or the caret changed while it was computed
    return Runner(request, pipeline, caches, initialCacheKey).doRun().takeIf {
      initialEditorSnapshot == LightweightEditorSnapshot.of(editor)
    }
  }

  @Suppress("KDocMissingDocumentation")
  private inner class Runner(
    private val request: Request,
    private val pipeline: MLCompletionPostprocessingPipeline,
    private val caches: MLInlineCompletionCache,
    private val initialCacheKey: LightweightCacheKey
  ) {
    /**
     * A cache hit returns without a model call even when allowModelCall is false.
     */
    suspend fun doRun(): AnalyzedMLCompletionProposal? = getAndProcessProposalsFromCache() ?: when {
      request.parameters.allowModelCall -> computeNewProposal()
      else -> null
    }

    suspend fun computeNewProposal(): AnalyzedMLCompletionProposal? {
      val context = composeContext(request) ?: return null
      val task = createExecutionTask(request, context, initialCacheKey) ?: return null
      // Only the first emission of the task flow is used; if the flow emits nothing, the pipeline
      // still runs, on an empty list.
      val taskResult =
        MLCompletionTaskExecutor.getInstance().execute(task).firstOrNull() ?: emptyList()
      checkCanceled()
      val result = pipeline.run(taskResult, request).firstOrNull() ?: return null
      // Caching here lets the next request with the same key skip the pipeline through
      // getAnalyzed.
      caches.cacheAnalyzed(initialCacheKey, result)
      return result
    }

    /**
     * A blank suggestion is discarded only for DirectCall events, so the caller gets null instead
     * of an empty proposal.
     */
    private fun nullizeIfEmptyAndRequestedByDirectCall(proposal: AnalyzedMLCompletionProposal) = proposal.takeUnless {
      request.parameters.inlineRequest.event is InlineCompletionEvent.DirectCall && proposal.suggestion.isBlank()
    }

    suspend fun getAndProcessProposalsFromCache(): AnalyzedMLCompletionProposal? =
      getAndProcessAnalyzedProposalFromCache() ?: run { checkCanceled(); getAndProcessRawProposalsFromCache() }

    suspend fun getAndProcessAnalyzedProposalFromCache(): AnalyzedMLCompletionProposal? {
      val cached = caches.getAnalyzed(initialCacheKey) ?: return null
      val proposal = pipeline.runForExactMatchCached(cached)?.let(::nullizeIfEmptyAndRequestedByDirectCall) ?: return null
      request.sessionLogger.fire { AddCachedProposals(listOf(proposal), PluginCacheType.SkipPipeline) }
      return proposal
    }

    suspend fun getAndProcessRawProposalsFromCache(): AnalyzedMLCompletionProposal? {
      // At most two raw proposals go through the pipeline; for example, five cached entries yield
      // a pipeline run on the first two.
      val rawProposals = caches.getCachedRaw(initialCacheKey).take(2)
      if (rawProposals.isEmpty()) return null
      val analyzedProposals = pipeline.run(rawProposals, request)
      // Cancellation is checked before caching, so a cancelled run stores nothing; only the first
      // analyzed proposal is cached and returned, while all of them are logged.
      return analyzedProposals.takeIf { it.isNotEmpty() }?.also { checkCanceled() }?.let {
        caches.cacheAnalyzed(initialCacheKey, it.first())
        request.sessionLogger.fire { AddCachedProposals(analyzedProposals, PluginCacheType.Raw) }
        analyzedProposals.firstOrNull()
      }
    }
  }

  /**
   * Two snapshots are equal only when both the document modification stamp and the caret offset
   * match.
   */
  private data class LightweightEditorSnapshot(val timestamp: Long, val caretOffset: Int) {
    companion object {
      suspend fun of(editor: Editor): LightweightEditorSnapshot =
        completionPipelineReadAction(editor) { LightweightEditorSnapshot(editor.document.modificationStamp, editor.caretModel.offset) }
    }
  }
}
