package com.intellij.ml.inline.completion.impl.postprocessing.filter

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.satisfies
import kotlin.math.log2

internal object EmptyStringFilter : ProposalFilter.Adapter("empty") {
  /**
   * Whitespace-only text is rejected too.
   */
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean = proposal.suggestion.isNotBlank()
}

internal object ASCIIFilter : ProposalFilter.Adapter("contains non-ASCII symbols") {
  /**
   * Any character above 127 rejects the whole proposal, also inside strings or comments.
   */
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean = proposal.suggestion.all { it.code < 128 }
}

/** Rejects proposals the model itself scored too low. */
internal object ScoreFilter : ProposalFilter.Adapter("low score") {
  private const val MIN_SCORE = 0.1

  /**
   * Inclusive: a score of exactly 0.1 passes.
   */
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean = proposal.score >= MIN_SCORE
}

/** Rejects proposals with no letter or digit: closing symbols and punctuation alone carry nothing to complete. */
internal object SemanticFilter : ProposalFilter.Adapter("no meaningful symbols") {
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean = proposal.suggestion.any { it.isLetterOrDigit() }
}

/** Rejects an assignment of a name to itself, such as `x = x`. */
internal object EqualToOneselfPatternFilter : ProposalFilter.Adapter("assigns a value to itself") {
  /**
   * The lookbehind keeps the name from starting inside a longer one, so "obj.x = x" passes. The
   * `;` or line end after it lets "x = x + 1" pass.
   */
  private val selfAssignment = Regex("""(?<![\w.])([\w.]+)\s*=\s*\1\s*(;|$)""", RegexOption.MULTILINE)

  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean = !selfAssignment.containsMatchIn(proposal.suggestion)
}

/** Rejects proposals that repeat a non-blank line right after itself. */
internal object LineRepetitionFilter : ProposalFilter.Adapter("repeats a line") {
  /**
   * Lines are compared trimmed, so "a" followed by "  a" is rejected; repeated blank lines are
   * allowed.
   */
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean =
    proposal.suggestion.lines().map { it.trim() }.zipWithNext().none { (a, b) -> a.isNotEmpty() && a == b }
}

/** Rejects analyzed proposals whose problems the red-code policy doesn't allow. */
internal class IncorrectCodeFilter(private val policy: RedCodePolicy) : ProposalFilter.Adapter("incorrect code") {
  /**
   * Raw proposals always pass: only the analyzed state carries the errors.
   */
  override fun checkAnalyzed(proposal: AnalyzedMLCompletionProposal): Boolean = satisfies(proposal, policy)
}

/** Rejects proposals that bring a comment into code: comments are completed only inside comments. */
internal class CompletionContainsCommentFilter(
  private val kit: MLCompletionLanguageKit,
  private val parameters: MLCompletionParameters,
) : ProposalFilter.Adapter("contains a comment") {
  /**
   * "#" must be followed by a space to count.
   */
  private val commentStarts = listOf("//", "/*", "# ")

  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean =
    parameters.isComment || commentStarts.none { proposal.suggestion.contains(it) }
}

/** Rejects offensive words, also one that the caret splits between the line and the proposal. */
internal class ProfanityFilter(private val lastLine: String) : ProposalFilter.Adapter("contains profanity") {
  /**
   * The trailing \w* also catches inflected forms of each word.
   */
  private val words = Regex("\\b(fuck\\w*|shit\\w*|bitch\\w*|cunt\\w*|asshole\\w*)\\b", RegexOption.IGNORE_CASE)

  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean =
    words.findAll(lastLine + proposal.suggestion).none { it.range.last >= lastLine.length }
}

/** Filters of secrets that a proposal must not reveal: keys, tokens and passwords written out. */
internal fun secretFilters(lastLine: String): List<ProposalFilter> = listOf(
  SecretFilter("contains a private key", Regex("-----BEGIN [A-Z ]*PRIVATE KEY-----"), lastLine),
  SecretFilter("contains an access key", Regex("\\b(AKIA|ASIA)[0-9A-Z]{16}\\b|\\bgh[pousr]_[A-Za-z0-9]{36}\\b"), lastLine),
  SecretFilter("contains a password", Regex("(?i)\\b(password|passwd|secret)\\s*[:=]\\s*[\"'][^\"'\\s]{4,}[\"']"), lastLine),
)

/**
 * Uses the same rule as ProfanityFilter: the line is prepended and only matches ending in the
 * proposal count.
 */
private class SecretFilter(description: String, private val pattern: Regex, private val lastLine: String) : ProposalFilter.Adapter(description) {
  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean =
    pattern.findAll(lastLine + proposal.suggestion).none { it.range.last >= lastLine.length }
}

/**
 * Rejects long random-looking strings (keys, hashes) that the proposal writes or ends: a run of the alphabet's symbols
 * of at least [minLength] whose entropy per symbol is above [threshold].
 */
internal sealed class HighEntropyFilter(
  description: String,
  private val lastLine: String,
  private val run: Regex,
  private val minLength: Int,
  private val threshold: Double,
) : ProposalFilter.Adapter(description) {
  /**
   * Hex has at most 4 bits per symbol; above 3.0 needs more than 8 distinct symbols in the run.
   */
  class Hex(lastLine: String) : HighEntropyFilter("high-entropy hex string", lastLine, Regex("[0-9a-fA-F]+"), 32, 3.0)

  /**
   * The entropy of a run can't exceed log2 of its length, so above 4.5 needs at least 23 distinct
   * symbols, and thus a run longer than 20.
   */
  class Base64(lastLine: String) : HighEntropyFilter("high-entropy base64 string", lastLine, Regex("[A-Za-z0-9+/=_-]+"), 20, 4.5)

  override fun checkRaw(proposal: RawMLCompletionProposal): Boolean =
    run.findAll(lastLine + proposal.suggestion).none {
      /**
       * All three must hold: a run ending in the proposal, long enough, and random enough.
       */
      it.range.last >= lastLine.length && it.value.length >= minLength && entropy(it.value) > threshold
    }

  private fun entropy(s: String): Double =
    s.groupingBy { it }.eachCount().values.sumOf { count -> val p = count.toDouble() / s.length; -p * log2(p) }
}
