package com.intellij.ml.inline.completion.features.correctness

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser

/**
 * Puts the suggestion into a copy of the file and runs [tools] on it; their problems, each once, are the result.
 */
abstract class SuggestionEnricherBase(private val tools: List<EnrichmentTool>) : SuggestionEnricher {
  /** Whether the elements of the languages injected into the copy are inspected too. */
  open val inspectInjectedPsi: Boolean = false

  abstract fun buildFileWithSuggestion(
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    suffix: String,
    matchedEnclosuresIndices: Set<Int>?,
  ): PsiFile

  override fun enrich(
    editor: Editor,
    file: PsiFile,
    offset: Int,
    suggestion: String,
    suffix: String,
    matchedEnclosuresIndices: Set<Int>?,
  ): List<CorrectnessError> {
    // An empty suggestion has no range to check, so the copy is not built at all.
    if (suggestion.isEmpty()) return emptyList()
    val fileWithSuggestion = buildFileWithSuggestion(file, offset, suggestion, suffix, matchedEnclosuresIndices)
    // The suggestion's span in the copy: offset 10 and "foo" give 10..13.
    val range = TextRange(offset, offset + suggestion.length)
    // distinct drops a problem reported twice with equal location, severity and name.
    return tools.flatMap { it.run(editor, file, offset, suggestion, fileWithSuggestion, range) }.distinct()
  }

  companion object {
    /** The elements of [file] that overlap [range]. */
    fun elementsInRange(file: PsiFile, range: TextRange): List<PsiElement> = SyntaxTraverser.psiTraverser(file).onRange(range).toList()

    /** Where [rangeInFile] meets the suggestion at [suggestionRange], in offsets of the suggestion; null when they don't meet. */
    fun locationInSuggestion(rangeInFile: TextRange, suggestionRange: TextRange, suggestion: String): TextRange? {
      if (!suggestionRange.intersects(rangeInFile) || suggestion.isEmpty()) return null
      // E.g. suggestion at 10..13 and error at 8..11: start is max(8, 10) - 10 = 0, end is min(11,
      // 13) - 10 = 1, giving 0..1.
      val start = (maxOf(rangeInFile.startOffset, suggestionRange.startOffset) - suggestionRange.startOffset).coerceIn(suggestion.indices)
      // end is kept at least one past start, so an overlap of zero width still marks one
      // character.
      val end = (minOf(rangeInFile.endOffset, suggestionRange.endOffset) - suggestionRange.startOffset).coerceIn(start + 1, suggestion.length)
      return TextRange(start, end)
    }

    /** The problems the inspections of [toolWrappers] that are in [activeTools] (by id) report on [elements] of the suggestion. */
    fun runInspectionBasedEnrichmentTools(
      toolWrappers: List<LocalInspectionToolWrapper>,
      activeTools: Map<String, Any>,
      originalFile: PsiFile,
      suggestionOffset: Int,
      suggestion: String,
      fileWithSuggestion: PsiFile,
      elements: List<PsiElement>,
    ): List<SpecialRange> = toolWrappers.filter { it.id in activeTools }
      .flatMap { runInspection(it.tool, elements, TextRange(suggestionOffset, suggestionOffset + suggestion.length), suggestion) }

    /** The problems [inspection] reports on [elements], where they meet the suggestion; named by the inspection. */
    fun runInspection(inspection: LocalInspectionTool, elements: List<PsiElement>, suggestionRange: TextRange, suggestion: String): List<SpecialRange> {
      val holder = ProblemsHolder(false)
      val visitor = inspection.buildVisitor(holder, false)
      // Each element is visited on its own; elementsInRange already lists nested elements, so they
      // are not walked again.
      elements.forEach { it.accept(visitor) }
      // A problem is placed by its start element's range alone.
      return holder.results.mapNotNull { problem ->
        locationInSuggestion(problem.startElement.textRange, suggestionRange, suggestion)
          ?.let { CorrectnessError(it, Severity.CRITICAL, inspection.shortName) }
      }
    }
  }
}
