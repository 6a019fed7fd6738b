package com.intellij.ml.llm.completion.cloud.experiments

/** One release's experiment for a language: whether it runs, the fraction of users in it, and its groups. */
data class RawAIExperimentData(
  val languageId: String,
  val release: String,
  val enabled: Boolean,
  val userFraction: Double,
  val groups: List<AIExperiment>,
)
