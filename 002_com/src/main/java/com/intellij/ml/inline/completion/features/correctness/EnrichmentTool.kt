package com.intellij.ml.inline.completion.features.correctness

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile

/** A problem found at a range of a suggestion (offsets in the suggestion). */
typealias SpecialRange = CorrectnessError

/** One check of a suggestion, run on a copy of the file with the suggestion at [suggestionRange]. */
interface EnrichmentTool {
  /**
   * suggestionRange is in offsets of fileWithSuggestion; the returned ranges are in offsets of
   * suggestion itself.
   */
  fun run(
    editor: Editor,
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    fileWithSuggestion: PsiFile,
    suggestionRange: TextRange,
  ): List<SpecialRange>
}

/** A check that reads the tree of the copy itself rather than through an inspection. */
abstract class RawEnrichmentTool : EnrichmentTool

/** Reports each parse error of the copy that meets the suggestion, as critical, named by [shortMessage]. */
open class SyntaxErrorEnrichmentTool(private val shortMessage: (PsiErrorElement) -> String) : RawEnrichmentTool() {
  /**
   * Error elements that don't meet the suggestion are dropped, and every remaining one is reported
   * as critical.
   */
  override fun run(
    editor: Editor,
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    fileWithSuggestion: PsiFile,
    suggestionRange: TextRange,
  ): List<SpecialRange> = SuggestionEnricherBase.elementsInRange(fileWithSuggestion, suggestionRange).filterIsInstance<PsiErrorElement>()
    .mapNotNull { error ->
      SuggestionEnricherBase.locationInSuggestion(error.textRange, suggestionRange, suggestion)
        ?.let { CorrectnessError(it, Severity.CRITICAL, shortMessage(error)) }
    }
}

/** Runs one inspection of the language on the elements of the copy that meet the suggestion. */
open class InspectionBasedEnrichmentTool(private val inspection: LocalInspectionTool) : EnrichmentTool {
  /**
   * Every problem the inspection reports in range is critical and named by the inspection's short
   * name, with its message dropped.
   */
  override fun run(
    editor: Editor,
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    fileWithSuggestion: PsiFile,
    suggestionRange: TextRange,
  ): List<SpecialRange> = SuggestionEnricherBase.runInspection(
    inspection, SuggestionEnricherBase.elementsInRange(fileWithSuggestion, suggestionRange), suggestionRange, suggestion)
}
