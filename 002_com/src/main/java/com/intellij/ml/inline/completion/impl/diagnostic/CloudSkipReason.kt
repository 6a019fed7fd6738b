/*
 * Maps a skip-reason string to one of six constants. Case is ignored, and null or any unlisted
 * value gives null.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

internal enum class CloudSkipReason {
  EMPTY,
  ONLY_SPACES,
  INCOMPLETE_LINE,
  DUPLICATE_LINES,
  FILTER_MODEL,
  CLONE_FINDER;

  companion object {
    /**
     * Lowercases before matching, so "EMPTY" and "Empty" both give EMPTY.
     */
    fun fromValue(value: String?): CloudSkipReason? {
      return when (value?.lowercase()) {
        "empty" -> EMPTY
        "only_spaces" -> ONLY_SPACES
        "incomplete_line" -> INCOMPLETE_LINE
        "duplicate_lines" -> DUPLICATE_LINES
        "filter_model" -> FILTER_MODEL
        "clone_finder" -> CLONE_FINDER
        else -> null
      }
    }
  }
}
