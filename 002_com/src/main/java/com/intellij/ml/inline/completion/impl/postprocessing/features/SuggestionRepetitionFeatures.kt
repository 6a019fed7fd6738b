package com.intellij.ml.inline.completion.impl.postprocessing.features

/**
 * Container for inline suggestion code repetition features
 *
 */
data class SuggestionRepetitionFeatures(
  /**
   * Ratio of distinct tokens count and a text length
   */
  val distinctTokensRatio: Double,
  /**
   * Maximum count of subsequent repetitions of the same token
   */
  val maxRepeatingTokensCount: Int?,
  /**
   * Maximum count of repetitions of any repeating substring
   */
  val substringRepetitionCount: Int?
)
