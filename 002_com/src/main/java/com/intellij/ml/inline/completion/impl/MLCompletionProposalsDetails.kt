package com.intellij.ml.inline.completion.impl

import com.intellij.ml.inline.completion.execution.MLCompletionContext
import com.intellij.ml.inline.completion.impl.diagnostic.CloudSkipReason
import com.intellij.ml.inline.completion.impl.diagnostic.CloudStopReason
import com.intellij.ml.inline.completion.impl.diagnostic.CloudTruncateReason
import com.intellij.ml.inline.completion.impl.logs.mlApi.TokensInfo

import java.util.concurrent.atomic.AtomicReference

/**
 * Typed keys for the details attached to a proposal; each key fixes the value type stored under
 * it.
 */
object MLCompletionProposalsDetails {

  /**
   * Marks a proposal that was got from an external completion source
   */
  val EXTERNAL_MODEL_MARKER: DetailsHolder.Key<Unit> = DetailsHolder.Key(true)

  /**
   * Indices of the matched symbols of the proposal
   */
  val MATCHED_SYMBOLS_INDICES: DetailsHolder.Key<Set<Int>> = DetailsHolder.Key(false)

  /**
   * Logprob of a suggestion divided by the number of tokens (tokens in the original phrase, not BPE).
   */
  val NORMALIZED_GENERATION_SCORE: DetailsHolder.Key<Double> = DetailsHolder.Key(true)

  /**
   * A [0, 1] value which prediction filter returns as an approximate (learned)
   * probability of the completion being accepted by the user.
   */
  val CLOUD_COMPLETION_PROBABILITY: DetailsHolder.Key<Double> = DetailsHolder.Key(true)

  /**
   * True if prediction filter filtered out the proposal
   */
  val CLOUD_FILTER_MODEL_FILTERED: DetailsHolder.Key<Boolean> = DetailsHolder.Key(true)

  /**
   * Number of tokens before and after truncation.
   */
  val TOKENS_INFO: DetailsHolder.Key<TokensInfo> = DetailsHolder.Key(true)

  /**
   * A generated rollback string (symbols that model removed)
   */
  val ROLLBACK_PREFIX: DetailsHolder.Key<String> = DetailsHolder.Key(true)

  /**
   * Count of symbols that were trimmed from proposed completion before caching
   */
  val CACHED_TRIMMED_PREFIX_LENGTH: DetailsHolder.Key<Int> = DetailsHolder.Key(true)

  /**
   * IDs of the generation and of the proposal
   */
  val GENERATION_ID: DetailsHolder.Key<Long> = DetailsHolder.Key(true)
  /**
   * Paired with GENERATION_ID: one generation may yield several proposals, each with its own ID.
   */
  val PROPOSAL_ID: DetailsHolder.Key<Long> = DetailsHolder.Key(true)

  /**
   * Completion context of the generation
   */
  val CONTEXT: DetailsHolder.Key<MLCompletionContext> = DetailsHolder.Key(true)

  /**
   * Reasons why the filter skipped the proposal generation, truncation or stop generation
   */
  internal val CLOUD_SKIP_REASON: DetailsHolder.Key<CloudSkipReason> = DetailsHolder.Key(true)
  /**
   * Skip, truncate and stop reasons are separate keys, so one proposal can carry any combination
   * of them.
   */
  internal val CLOUD_TRUNCATE_REASON: DetailsHolder.Key<CloudTruncateReason> = DetailsHolder.Key(true)
  /**
   * Held in an AtomicReference so the stop reason can be set after the proposal is built without
   * replacing the stored detail.
   */
  internal val CLOUD_STOP_REASON: DetailsHolder.Key<AtomicReference<CloudStopReason>> = DetailsHolder.Key(true)

}
