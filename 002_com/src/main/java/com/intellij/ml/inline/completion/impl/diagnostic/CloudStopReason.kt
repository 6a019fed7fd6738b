/*
 * Parses a stop-reason string into a constant, ignoring case. The literal "unknown" gives UNKNOWN,
 * while null or an unlisted value gives null.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

internal enum class CloudStopReason {
  MAX_TOKENS,
  STOP_TOKEN,
  EOS_TOKEN,
  ABORTED,
  UNKNOWN;

  companion object {
    fun fromValue(value: String?): CloudStopReason? {
      return when (value?.lowercase()) {
        "max_tokens" -> MAX_TOKENS
        "stop_token" -> STOP_TOKEN
        "eos_token" -> EOS_TOKEN
        "aborted" -> ABORTED
        "unknown" -> UNKNOWN
        else -> null
      }
    }
  }
}
