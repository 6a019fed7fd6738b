package com.intellij.ml.inline.completion.impl.logs.mlApi

/**
 * Per-token data is parallel to `tokens`: the arrays are sliced with the same index range, so they
 * are expected to have one entry per token.
 */
class TokensInfo(
  val text: String,
  val tokens: List<String>,
  val probabilities: DoubleArray,
  val normalizedProbabilities: DoubleArray?,
  /** Token scores for each hypothesis. */
  val hypothesesTokenScores: DoubleArray?,
  val hypothesesNormalizedTokenScores: DoubleArray?,
  val tokenEntropies: DoubleArray?,
) {
  /**
   * Returns a copy whose tokens cover `newText`, or null if the joined tokens don't contain it.
   * With leavePrefix, the result starts from the first token.
   */
  fun adjustToText(newText: String, leavePrefix: Boolean = false): TokensInfo? {
    val tokensText = tokens.joinToString("")

    // Return early if texts are equal
    if (newText == text && newText == tokensText) return this

    // Text can't be truncated so shouldn't contain different text
    if (!tokensText.contains(newText)) return null

    // Find the range of the tokens that represent the `newText`
    val tokensRange = findTokensRange(newText, tokensText, leavePrefix)
    // Null when no range is found or the range is empty, for example when `newText` is empty.
    return tokensRange?.takeIf { !it.isEmpty() }?.let { slice(newText, it) }
  }

  private fun slice(newText: String, intRange: IntRange): TokensInfo? {
    if (intRange.isEmpty()) return null
    return TokensInfo(
      text = newText,
      tokens = tokens.slice(intRange),
      probabilities = probabilities.slice(intRange).toDoubleArray(),
      normalizedProbabilities = normalizedProbabilities?.slice(intRange)?.toDoubleArray(),
      hypothesesTokenScores = hypothesesTokenScores?.slice(intRange)?.toDoubleArray(),
      hypothesesNormalizedTokenScores = hypothesesNormalizedTokenScores?.slice(intRange)?.toDoubleArray(),
      tokenEntropies = tokenEntropies?.slice(intRange)?.toDoubleArray()
    )
  }

  private fun findTokensRange(newText: String, tokensText: String, leavePrefix: Boolean): IntRange? {
    // Find the beginning of the text inside `tokensText`
    val prefixSize = tokensText.indexOf(newText)
    // Should not happen since `tokensText` must contain `newText` beforehand
    if (prefixSize == -1) return null

    // Find the first token that is after the prefix
    var startIdx = 0
    var accumulatedPrefixSize = 0
    // Walks whole tokens until their joined length reaches the offset of `newText`. Example:
    // offset 5 with tokens ["void", " x", "y"] stops after two tokens at length 6.
    while (accumulatedPrefixSize < prefixSize) {
      accumulatedPrefixSize += startIdx.let(tokens::get).length
      startIdx++
    }
    // If exceeds prefix's size take the token before
    // (e.g. prefix = "   ",
    // corresponding tokens = ["void", " "], must include "void" in the text)
    if (accumulatedPrefixSize > prefixSize) {
      // The token that crosses the offset is kept, so the slice may start with extra leading
      // characters.
      startIdx--
    }

    // Find the last token
    var endIdx = startIdx
    var accumulatedTextSize = 0
    // Counts from the start token, so any overshoot from a partial start token makes this stop
    // early. The last token may also extend past `newText`.
    while (accumulatedTextSize < newText.length) {
      accumulatedTextSize += endIdx.let(tokens::get).length
      endIdx++
    }

    if (leavePrefix) {
      // Applied after the end is found, so the end still depends on where `newText` starts.
      startIdx = 0
    }

    return startIdx until endIdx
  }
}
