// Stand-in for the full-line core's generation settings: variants, beam search, and the patterns that end a suggestion.
package org.jetbrains.completion.full.line.local.generation.generation

data class FullLineGenerationConfig(
  val numVariants: Int,
  val beamSize: Int,
  val lenBase: Double,
  val lenPow: Double,
  val stashRegex: String,
  val terminateRegex: String,
  val useDynamicIterations: Boolean,
  val multiline: Boolean,
)
