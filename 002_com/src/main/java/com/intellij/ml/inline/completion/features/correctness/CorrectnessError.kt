package com.intellij.ml.inline.completion.features.correctness

import com.intellij.openapi.util.TextRange

/** How bad a problem found in a suggestion is: a critical one makes it wrong, an acceptable one can be repaired. */
enum class Severity { CRITICAL, ACCEPTABLE }

/**
 * A problem found in a suggestion: where it stands in the suggestion, how bad it is, and its short name.
 */
data class CorrectnessError(val location: TextRange, val severity: Severity, val shortMessage: String) {
  /** The problem as the diagnostics window lists it. */
  val debugName: String get() = "$shortMessage ($severity)"
}
