/*
 * Base for CSS-family enrichers. It joins commonTools with any extra tools and rebuilds the file
 * text with the suggestion spliced in as a new PSI file for those tools to inspect.
 */
package com.intellij.ml.inline.completion.css.correctness

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiUtilCore

abstract class CssSuggestionEnricherBase(protected val language: Language, extTools: List<EnrichmentTool> = emptyList()) :
  SuggestionEnricherBase(commonTools + extTools) {

  override fun buildFileWithSuggestion(
    originalFile: PsiFile,
    suggestionOffset: Int,
    suggestion: String,
    suffix: String,
    matchedEnclosuresIndices: Set<Int>?
  ): PsiFile {
    val fileText = originalFile.text
    val smartLogicalEnd = matchedEnclosuresIndices?.size ?: 0
    // The splice drops one character after the offset for each matched enclosure index and puts a
    // space between the suggestion and the rest of the text.
    val fileTextWithSuggestion = fileText.take(suggestionOffset) + suggestion + " " + fileText.drop(suggestionOffset + smartLogicalEnd)
    // The copy takes the original's name, language and virtual file, is marked as a copy, and
    // ORIGINAL_FILE user data links it back to originalFile.
    return PsiFileFactory.getInstance(originalFile.project).createFileFromText(
      originalFile.name,
      originalFile.language,
      fileTextWithSuggestion,
      true,
      true,
      false,
      PsiUtilCore.getVirtualFile(originalFile)
    ).apply { putUserData(PsiFileFactory.ORIGINAL_FILE, originalFile) }
  }
}
