/*
 * Parses a truncate-reason string into one of three constants, ignoring case, and returns null for
 * null or any other value.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

internal enum class CloudTruncateReason {
  FILTER_MODEL,
  DUPLICATE_LINES,
  INCOMPLETE_LINE;

  companion object {
    fun fromValue(value: String?): CloudTruncateReason? {
      return when (value?.lowercase()) {
        "filter_model" -> FILTER_MODEL
        "incomplete_line" -> INCOMPLETE_LINE
        "duplicate_lines" -> DUPLICATE_LINES
        else -> null
      }
    }
  }
}
