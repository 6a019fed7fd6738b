/*
 * Flags each line of the caret line's text before the caret plus the suggestion that declares a
 * def with a colon but has no '->', as a critical error whose range counts from the caret.
 */
package com.intellij.ml.llm.rbs.completion.correctness

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/** Finds a method declaration the suggestion completes whose type has no return type ('->'). */
class RbsSuggestionEnricher : SuggestionEnricher {
  override fun enrich(editor: Editor, file: PsiFile, offset: Int, suggestion: String, suffix: String,
                      matchedEnclosuresIndices: Set<Int>?): List<CorrectnessError> {
    val text = editor.document.text
    val lineStart = text.lastIndexOf('\n', offset - 1) + 1
    // Ranges are relative to the caret: with the caret 4 characters into its line, start is -4, so
    // a first line of 10 characters maps to (0, 6) and the next line starts at 7.
    var start = -(offset - lineStart)
    return (text.substring(lineStart, offset) + suggestion).split('\n').mapNotNull { line ->
      val range = TextRange(start.coerceAtLeast(0), (start + line.length).coerceAtLeast(0))
      start += line.length + 1
      if (Regex("^\\s*def\\s+[^:]+:").containsMatchIn(line) && "->" !in line) CorrectnessError(range, Severity.CRITICAL, "Method type without a return type") else null
    }
  }
}
