/*
 * Mappings payload whose before and after lists are narrowed to RawMLCompletionProposal through
 * List covariance.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import kotlin.time.Duration

internal data class MappingsRaw(
  override val before: List<RawMLCompletionProposal>,
  override val after: List<RawMLCompletionProposal>,
  override val duration: Duration
) : Mappings()
