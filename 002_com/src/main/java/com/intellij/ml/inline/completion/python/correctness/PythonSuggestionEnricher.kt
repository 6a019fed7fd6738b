/*
 * Checks a suggestion with a fixed list of Python enrichment tools handed to
 * SuggestionEnricherBase. This subclass only supplies the file to check: a Python code fragment
 * holding the file text with the suggestion inserted, while the original PSI stays untouched.
 */
package com.intellij.ml.inline.completion.python.correctness

import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.PsiFile
import com.jetbrains.python.psi.impl.PyExpressionCodeFragmentImpl

class PythonSuggestionEnricher(kit: MLCompletionLanguageKit) : SuggestionEnricherBase(
    listOf<EnrichmentTool>(
        PyUnresolvedReferencesEnrichmentTool(kit),
        PyCallingNonCallableEnrichmentTool,
        PyArgumentListEnrichmentTool,
        PyRedeclarationEnrichmentTool,
        PyAssignmentToLibraryScopeEnrichmentTool,
        PyKeywordArgumentEnrichmentTool,
        PyDictDuplicateKeysEnrichmentTool,
        PythonSyntaxErrorEnrichmentTool,
    )
) {
    override fun buildFileWithSuggestion(
        originalFile: PsiFile,
        suggestionOffset: Int,
        suggestion: String,
        suffix: String,
        matchedEnclosuresIndices: Set<Int>?,
    ): PsiFile {
        // Each matched enclosure index counts as one existing character to overwrite. A null or
        // empty set overwrites nothing.
        val replacementLength: Int = matchedEnclosuresIndices?.size ?: 0

        // A space always follows the suggestion, and the name keeps the original base name with a
        // ".py" extension. For example, text "f(x)", offset 2, suggestion "y" and one index give
        // take(2) "f(" + "y" + " " + drop(3) ")", which is "f(y )".
        return originalFile.run {
            // Builds a separate code fragment with the suggestion inserted instead of modifying the original file
            PyExpressionCodeFragmentImpl(
                project,
                FileUtil.getNameWithoutExtension(name) + ".py",
                text.take(suggestionOffset) + suggestion + " " + text.drop(suggestionOffset + replacementLength),
                true,
            ).also {
                it.context = originalFile // keeps the original file as the resolve context
            }
        }
    }
}
