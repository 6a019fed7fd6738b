/*
 * Mappings payload narrowing both lists to AnalyzedMLCompletionProposal. The override is allowed
 * because Kotlin's List is covariant.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import kotlin.time.Duration

internal data class MappingsAnalyzed(
  override val before: List<AnalyzedMLCompletionProposal>,
  override val after: List<AnalyzedMLCompletionProposal>,
  override val duration: Duration
) : Mappings()
