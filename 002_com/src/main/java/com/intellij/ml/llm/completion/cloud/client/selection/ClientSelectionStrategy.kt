package com.intellij.ml.llm.completion.cloud.client.selection

import ai.grazie.model.llm.profile.LLMProfileID
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CloudCompletionClient

/**
 * Decides whether it handles a completion request and which client should serve it.
 */
abstract class ClientSelectionStrategy {
  /**
   * Checks whether the strategy is applicable to `request`.
   */
  abstract suspend fun isApplicable(request: CloudCompletionRequest, profiles: List<LLMProfileID>): Boolean

  /**
   * Returns a client that should be used for `request`.
   *
   * The method must be called only if [isApplicable] returns `true`.
   */
  abstract suspend fun resolveClient(request: CloudCompletionRequest, profiles: List<LLMProfileID>): CloudCompletionClient<*>?


  suspend fun selectIfApplicable(
    request: CloudCompletionRequest,
    profiles: List<LLMProfileID>,
  ): CloudCompletionClient<*>? =
    when (isApplicable(request, profiles)) {
      // resolveClient may still return null here, so a null from this method means either "not
      // applicable" or "applicable but no client"; the selector moves on to the next strategy in
      // both cases.
      true -> resolveClient(request, profiles)
      // Skipping resolveClient keeps its precondition that isApplicable returned true.
      false -> null
    }
}
