/*
 * Flags a SQL inline suggestion that would leave a single-quoted literal open on the caret's line.
 * It rebuilds that line from three parts: the document text before the caret, the suggestion's
 * first line and the suffix's first line.
 */
package com.intellij.ml.llm.sql.completion.cloud.enrichment

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/** Finds a string literal that a SQL suggestion opens on its line and leaves open (quotes are doubled inside one). */
object SqlSuggestionEnricher : SuggestionEnricher {
  override fun enrich(editor: Editor, file: PsiFile, offset: Int, suggestion: String, suffix: String,
                      matchedEnclosuresIndices: Set<Int>?): List<CorrectnessError> {
    val document = editor.document.text
    // lastIndexOf gives -1 when no newline comes before the offset, so adding 1 starts the line at
    // 0, the document start.
    val lineStart = document.lastIndexOf('\n', offset - 1) + 1
    val line = document.substring(lineStart, offset) + suggestion.substringBefore('\n') + suffix.substringBefore('\n')
    if (line.count { it == '\'' } % 2 == 0) return emptyList()
    // The range is in suggestion coordinates: it runs from the suggestion's last quote, or from 0
    // when the open quote was already in the document.
    val open = suggestion.substringBefore('\n').lastIndexOf('\'').coerceAtLeast(0)
    return listOf(CorrectnessError(TextRange(open, suggestion.substringBefore('\n').length), Severity.CRITICAL, "Unclosed string literal"))
  }
}
