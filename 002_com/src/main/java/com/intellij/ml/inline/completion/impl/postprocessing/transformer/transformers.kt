package com.intellij.ml.inline.completion.impl.postprocessing.transformer

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.postprocessing.enclosure.MLCompletionProposalsContext
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

/**
 * Returns the proposal itself when the text is unchanged.
 */
private fun RawMLCompletionProposal.mapSuggestion(map: (String) -> String): RawMLCompletionProposal =
  map(suggestion).let { if (it == suggestion) this else withSuggestion(it) }

private fun Document.linePrefix(offset: Int): String = getText(TextRange(getLineStartOffset(getLineNumber(offset)), offset))

/**
 * A tab counts as one, like a space.
 */
private fun String.indentWidth(): Int = takeWhile { it == ' ' || it == '\t' }.length

/** Cuts the proposal before the first line that repeats the line above it. */
internal class TrimSimilarLinesTransformer : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    val lines = text.split('\n')
    // Blank repeats don't cut: "a\nb\nb\nc" gives "a\nb".
    val repeated = (1 until lines.size).firstOrNull { lines[it].isNotBlank() && lines[it].trim() == lines[it - 1].trim() }
    if (repeated == null) text else lines.take(repeated).joinToString("\n")
  }
}

/** Drops empty lines at the start of a proposal made where the caret's line has text before it. */
internal class TrimEmptyLinesAtStartTransformer(private val document: Document, private val offset: Int) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    if (document.linePrefix(offset).isBlank()) text else text.trimStart('\n', '\r')
  }
}

/** Drops the blanks a proposal starts with when the caret already stands after blanks. */
internal class TrimExtraIndentsAtStartTransformer(private val document: Document, private val offset: Int) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    val prefix = document.linePrefix(offset)
    // Only spaces and tabs are trimmed, never line breaks.
    if (prefix.isNotEmpty() && prefix.last().isWhitespace()) text.trimStart(' ', '\t') else text
  }
}

/** Cuts a multi-line proposal before the first line indented less than the caret's line: that line leaves the scope. */
internal class TrimOutOfScopeSimpleTransformer(private val document: Document, private val offset: Int) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    val scopeIndent = document.linePrefix(offset).indentWidth()
    val lines = text.split('\n')
    // The first line continues the caret's line and is never checked; blank lines don't cut. With
    // an indent of 4, "foo()\n    bar()\n}" gives "foo()\n    bar()".
    val out = (1 until lines.size).firstOrNull { lines[it].isNotBlank() && lines[it].indentWidth() < scopeIndent }
    if (out == null) text else lines.take(out).joinToString("\n").trimEnd()
  }
}

/** Marks the symbols of the proposal that the closing symbols after the caret already stand for (they are skipped over). */
internal class MatchTextAfterCaretTransformer(
  private val kit: MLCompletionLanguageKit,
  private val context: MLCompletionProposalsContext,
) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal {
    // Closing symbols are matched greedily, in order, as a subsequence. With ")]" after the caret,
    // "a(b)]" marks indices 3 and 4.
    val closing = context.closingAfterCaret
    if (closing.isEmpty()) return proposal
    val matched = mutableSetOf<Int>()
    var next = 0
    proposal.suggestion.forEachIndexed { i, c ->
      if (next < closing.length && c == closing[next]) {
        matched += i
        next++
      }
    }
    // Unless all of them are found, nothing is marked.
    if (next < closing.length) return proposal
    // The mark is written into the details in place; the text stays unchanged, so no mapping is
    // recorded.
    proposal.details[MLCompletionProposalsDetails.MATCHED_SYMBOLS_INDICES] = matched
    return proposal
  }
}

/** Cuts the proposal at a closing symbol it didn't open when the text after the caret already has that symbol. */
internal class TrimByUnbalancedCloseEnclosureTransformer(
  private val kit: MLCompletionLanguageKit,
  private val context: MLCompletionProposalsContext,
) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    if (proposal.details[MLCompletionProposalsDetails.MATCHED_SYMBOLS_INDICES] != null) return@mapSuggestion text
    val open = ArrayDeque<Char>()
    for ((i, c) in text.withIndex()) {
      when {
        c in context.enclosures -> open.addLast(c)
        c in context.enclosures.values -> {
          // At the first unbalanced closer: with ")" after the caret, "a)b" gives "a"; if the
          // closer isn't after the caret the whole text is kept.
          if (open.isEmpty()) return@mapSuggestion if (c in context.closingAfterCaret) text.take(i).trimEnd() else text
          // Pops whatever is open, whatever its kind.
          open.removeLast()
        }
      }
    }
    text
  }
}

/** Drops the end of the proposal that repeats the text after the caret on its line. */
internal class TrimMatchedSuffixInCompletionTransformer(private val context: MLCompletionProposalsContext) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    val suffix = context.lineSuffix.trim()
    // With lineSuffix " );" the suffix is ");", and "foo);\n" gives "foo".
    if (suffix.isNotEmpty() && text.trimEnd().endsWith(suffix)) text.trimEnd().removeSuffix(suffix) else text
  }
}

/** Drops the matched symbols at the end of the proposal: the text after the caret already holds them. */
internal class TrimTrailingMatchedSymbolsTransformer : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal): RawMLCompletionProposal {
    // Unmarked proposals are left as they are.
    val matched = proposal.details[MLCompletionProposalsDetails.MATCHED_SYMBOLS_INDICES] ?: return proposal
    var end = proposal.suggestion.length
    // "a(b)]" with 3 and 4 marked gives end 3, so "a(b".
    while (end - 1 in matched) end--
    if (end == proposal.suggestion.length) return proposal
    return proposal.withSuggestion(proposal.suggestion.take(end)).also {
      // Indices past the new end no longer exist in the text; the original's details are not
      // touched.
      it.details[MLCompletionProposalsDetails.MATCHED_SYMBOLS_INDICES] = matched.filterTo(mutableSetOf()) { i -> i < end }
    }
  }
}

internal class TrimTrailingLineBreaksTransformer : DiagnosableProposalTransformer() {
  /**
   * Only line breaks are trimmed; trailing spaces stay.
   */
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { it.trimEnd('\n', '\r') }
}

/** Drops whole comment lines from a multi-line proposal made in code. */
internal class RemoveCommentsTransformer(
  private val kit: MLCompletionLanguageKit,
  private val parameters: MLCompletionParameters,
) : DiagnosableProposalTransformer() {
  override fun doTransformRaw(proposal: RawMLCompletionProposal) = proposal.mapSuggestion { text ->
    if (parameters.isComment || '\n' !in text) text
    else text.split('\n').filterIndexed { i, line -> i == 0 || !line.trimStart().startsWith("//") }.joinToString("\n")
  }
}
