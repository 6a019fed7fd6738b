/*
 * Analyzes a single raw proposal by computing its suffix and then asking the language kit's
 * suggestion enricher to judge it, while timing the whole step. If the project is indexing and the
 * enricher is not DumbAware, the result is returned with an Unknown state and a time of zero.
 */
package com.intellij.ml.inline.completion.impl.postprocessing.analyzer

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiFile
import kotlin.time.measureTimedValue

class MLCompletionAnalyzer(
  private val kit: MLCompletionLanguageKit,
  private val file: PsiFile,
  private val editor: Editor,
  private val offset: Int,
) : ProposalAnalyzer {
  /**
   * Built once for each analyzer, so each analyzer is tied to a single file, editor and caret
   * offset.
   */
  private val suffixComputer = MLProposalSuffixComputer(kit, file, editor, offset)

  override fun analyze(proposal: RawMLCompletionProposal): AnalyzedMLCompletionProposal {
    val (stateAndSuffix, time) = measureTimedValue {
      val suffix = suffixComputer.getSuffix(proposal)
      val enricher = kit.suggestionEnricher
      val project = file.project
      // This return leaves analyze directly from inside the inline timing lambda, so no duration
      // is recorded.
      if (DumbService.isDumb(project) && enricher !is DumbAware) {
        // The enricher cannot run during indexing, so the proposal is left unanalyzed
        return AnalyzedMLCompletionProposal(proposal, suffix, CorrectnessAnalysisState.Unknown, 0)
      }
      val state = CorrectnessAnalysisState.Analyzed(
        enricher.enrich(
          editor,
          file,
          offset,
          proposal.suggestion,
          suffix.presentation,
          proposal.details[MLCompletionProposalsDetails.MATCHED_SYMBOLS_INDICES]
        )
      )
      state to suffix
    }
    val (state, suffix) = stateAndSuffix
    // The duration is truncated to whole milliseconds, so 1.9 ms is reported as 1.
    return AnalyzedMLCompletionProposal(proposal, suffix, state, time.inWholeMilliseconds.toInt())
  }
}
