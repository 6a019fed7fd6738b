package com.intellij.ml.inline.completion.impl.relevance

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.diagnostic.FilterModelMessage
import kotlin.time.measureTimedValue

/** How the verdict of the filter (relevance) model is used: only logged, or obeyed. */
enum class FilterModelState { Silent, UseDefault, UseVersion2 }

/** The verdict of the filter model on one proposal. */
data class RelevanceModelResponse(val decision: Decision, val probability: Double?) {
  enum class Decision { PASS, SKIP }
}

/**
 * The last step of the pipeline: asks the filter model whether the proposal is worth showing.
 */
fun interface FilterModelProcessing {
  suspend fun run(proposal: AnalyzedMLCompletionProposal, request: MLCompletionRequest): Boolean

  companion object {
    /**
     * The filter model that judged the proposal where it was generated: its verdict comes in the proposal's details.
     * In [FilterModelState.Silent] the verdict is logged but every proposal passes.
     */
    fun fromDetails(state: FilterModelState): FilterModelProcessing = FilterModelProcessing { proposal, request ->
      val (response, duration) = measureTimedValue {
        // A missing detail counts as not filtered, so the proposal passes.
        val filtered = proposal.details[MLCompletionProposalsDetails.CLOUD_FILTER_MODEL_FILTERED] == true
        RelevanceModelResponse(
          if (filtered) RelevanceModelResponse.Decision.SKIP else RelevanceModelResponse.Decision.PASS,
          proposal.details[MLCompletionProposalsDetails.CLOUD_COMPLETION_PROBABILITY],
        )
      }
      // Silent lets everything through; UseDefault and UseVersion2 both obey the verdict here.
      val pass = state == FilterModelState.Silent || response.decision == RelevanceModelResponse.Decision.PASS
      // Logged in every state, together with the final decision.
      request.sessionLogger.fire { FilterModelMessage(proposal, state, response, pass, duration) }
      pass
    }
  }
}
