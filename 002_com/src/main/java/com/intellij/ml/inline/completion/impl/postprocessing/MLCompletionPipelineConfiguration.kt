package com.intellij.ml.inline.completion.impl.postprocessing

import com.intellij.ml.inline.completion.impl.postprocessing.filter.ProposalFilter
import com.intellij.ml.inline.completion.impl.postprocessing.transformer.ProposalTransformer

/**
 * Configuration for optional ML-completion postprocessors.
 */
data class MLCompletionPipelineConfiguration(
  /** Extra transformers to apply. */
  val additionalTransformers: List<ProposalTransformer> = emptyList(),
  /** Extra soft filters to apply. */
  val additionalSoftFilters: List<ProposalFilter> = emptyList(),
  /** Extra hard filters to apply. */
  val additionalHardFilters: List<ProposalFilter> = emptyList(),
) {
  companion object {
    /**
     * Shared instance with no extra transformers or filters. Because the class is a data class, it
     * is equal to any default-constructed configuration.
     */
    val EMPTY = MLCompletionPipelineConfiguration()
  }
}
