package org.jetbrains.completion.full.line.providers

import com.intellij.ml.inline.completion.execution.MLCompletionClient
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.impl.platform.request.executor.FullLineRequestExecutor
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.request.FullLineRequest

/** A source of full-line proposals: it composes the model's context and asks the model for variants. */
interface FullLineCompletionClient : MLCompletionClient<FullLineCompletionContext, FullLineRequest> {
  /**
   * Gets the model's raw proposals for a composed context. progress lets the model report how far
   * it got.
   */
  suspend fun getVariants(context: FullLineCompletionContext, progress: GenerationProgress): List<RawMLCompletionProposal>

  /** The proposal to show for [request]: from the caches, or computed by this client and put through the pipeline. */
  suspend fun getCompletion(request: FullLineRequest): AnalyzedMLCompletionProposal? = FullLineRequestExecutor(this).run(request)

  /**
   * Empty, so extensions such as getSuitable can be called as
   * FullLineCompletionClient.getSuitable.
   */
  companion object
}
