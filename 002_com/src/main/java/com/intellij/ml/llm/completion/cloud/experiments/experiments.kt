/*
 * A small builder language that turns a connector's declarations into experiment data:
 * [experiments] opens a builder for one language, and each [release] call runs its block on a
 * fresh release builder and appends the result, so releases come out in call order.
 */
package com.intellij.ml.llm.completion.cloud.experiments

/** The builder of one release's experiment. */
class AIExperimentReleaseBuilder(private val languageId: String, private val release: String) {
  /**
   * Off and at fraction 0.0 unless the block sets them; either keeps every user out, since buckets
   * lie in [0, 1).
   */
  var enabled: Boolean = false
  var userFraction: Double = 0.0
  var groups: List<AIExperiment> = emptyList()

  fun build(): RawAIExperimentData = RawAIExperimentData(languageId, release, enabled, userFraction, groups)
}

class AIExperimentsBuilder(internal val languageId: String) {
  internal val releases = ArrayList<RawAIExperimentData>()
}

fun AIExperimentsBuilder.release(release: String, init: AIExperimentReleaseBuilder.() -> Unit) {
  releases.add(AIExperimentReleaseBuilder(languageId, release).apply(init).build())
}

/** The experiments [connector] declares for [languageId], release by release. */
fun experiments(connector: AIExperimentConnector, languageId: String, init: AIExperimentsBuilder.() -> Unit): List<RawAIExperimentData> =
  AIExperimentsBuilder(languageId).apply(init).releases
