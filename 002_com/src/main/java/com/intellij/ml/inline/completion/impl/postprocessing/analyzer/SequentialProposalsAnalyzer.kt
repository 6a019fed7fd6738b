/*
 * Analyzes proposals one at a time, in input order, on the Default dispatcher, and stops at the
 * first proposal that satisfies the red code policy. Proposals after that point keep a placeholder
 * with an Unknown state and an empty suffix. The total elapsed time is reported through the
 * session logger, and the returned list matches the input in size and order.
 */
package com.intellij.ml.inline.completion.impl.postprocessing.analyzer

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionProposalSuffix
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.ml.inline.completion.impl.diagnostic.Analyzed
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.lock.completionPipelineReadAction
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.progress.coroutineToIndicator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SequentialProposalsAnalyzer(
  private val kit: MLCompletionLanguageKit,
  private val parameters: MLCompletionParameters,
  private val sessionLogger: MLCompletionSessionEventsReporter,
  private val redCodePolicy: RedCodePolicy,
) {
  private fun createSingleSuggestionAnalyzer(): ProposalAnalyzer {
    return MLCompletionAnalyzer(kit, parameters.file, parameters.editor, parameters.offset)
  }

  suspend fun analyze(proposals: List<RawMLCompletionProposal>): List<AnalyzedMLCompletionProposal> {
    val started = System.currentTimeMillis()
    // The list is prefilled so every input still has an entry when the loop breaks early. For
    // example, with three proposals where the first satisfies the policy, entries 1 and 2 stay
    // Unknown with 0 ms.
    val mutableAnalyzedProposals = proposals.mapTo(ArrayList(proposals.size)) {
      AnalyzedMLCompletionProposal(it, MLCompletionProposalSuffix(emptyList()), CorrectnessAnalysisState.Unknown, 0)
    }
    withContext(Dispatchers.Default) {
      for ((i, proposal) in proposals.withIndex()) {
        // A fresh analyzer is created for each proposal, outside the read action.
        val fileAnalyzer = coroutineToIndicator { createSingleSuggestionAnalyzer() }
        // Each analysis runs inside the editor's completion read action, and
        // blockingContextToIndicator lets indicator-based code run within it.
        val analyzedProposal = completionPipelineReadAction(parameters.editor) {
          blockingContextToIndicator { fileAnalyzer.analyze(proposal) }
        }
        mutableAnalyzedProposals[i] = analyzedProposal
        // Stop at the first proposal that is acceptable under the red code policy
        if (satisfies(analyzedProposal, redCodePolicy)) {
          break
        }
      }
    }
    // Wall-clock milliseconds covering setup and every analysis performed, including ones that did
    // not satisfy the policy.
    val elapsed = System.currentTimeMillis() - started
    sessionLogger.fire {
      Analyzed(mutableAnalyzedProposals, elapsed)
    }
    return mutableAnalyzedProposals
  }
}
