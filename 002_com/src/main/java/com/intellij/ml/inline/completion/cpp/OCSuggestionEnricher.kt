/*
 * Builds a C/C++ code fragment with the completion suggestion spliced in, so the on-range
 * enrichment tool handed to the base class can inspect it.
 */
package com.intellij.ml.inline.completion.cpp

import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.util.OCElementFactory

class OCSuggestionEnricher : SuggestionEnricherBase(tools = listOf(OCOnRangeElementsEnrichmentTool())) {
  override fun buildFileWithSuggestion(
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    suffix: String,
    matchedEnclosuresIndices: Set<Int>?
  ): PsiFile {
    val fileText = originalFile.text
    val smartLogicalEnd = matchedEnclosuresIndices?.size ?: 0
    // Drops one character after the offset per matched enclosure index. For example, offset 10
    // with two indices keeps text before 10, the suggestion, a space, then text from 12.
    val fileTextWithSuggestion = fileText.take(suggestionOffset) + suggestion + " " + fileText.drop(suggestionOffset + smartLogicalEnd)
    return OCElementFactory.codeFragment(fileTextWithSuggestion, originalFile.project, originalFile, false, false)
  }
}
