package com.intellij.ml.inline.completion.features.correctness

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

/**
 * Finds the problems a suggestion would bring into the file if it were inserted at the offset.
 */
fun interface SuggestionEnricher {
  /**
   * offset is in file; matchedEnclosuresIndices may be null. An empty list means no problem was
   * found.
   */
  fun enrich(
    editor: Editor,
    file: PsiFile,
    offset: Int,
    suggestion: String,
    suffix: String,
    matchedEnclosuresIndices: Set<Int>?,
  ): List<CorrectnessError>

  companion object {
    /** For a language with no analysis: no problem is found. */
    val EMPTY: SuggestionEnricher = SuggestionEnricher { _, _, _, _, _, _ -> emptyList() }
  }
}
