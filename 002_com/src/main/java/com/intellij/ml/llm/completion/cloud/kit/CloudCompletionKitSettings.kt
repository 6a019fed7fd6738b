/*
 * Holds per-language cloud completion settings whose defaults differ on nightly builds, and lets
 * environment variables override some of them when an instance is built. Enabled state is resolved
 * through the root of the base-language chain: the experiment state first, then a universal kit,
 * then the saved per-language map, then the default. toggle writes to the same map key that
 * isEnabled reads.
 */
package com.intellij.ml.llm.completion.cloud.kit

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.NightlySupport
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageSettings
import com.intellij.ml.inline.completion.impl.kit.MidLineInvocationPolicy
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.inline.completion.impl.kit.StreamingPolicy
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.kit.universal.UniversalCloudCompletionKit
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

@Suppress("unused")
data class CloudCompletionKitSettings(
  val language: Language,
  var isEnabledByDefault: Boolean = true,
  var contextCollectionStrategyName: String = ContextCollector.EMPTY.id,
  var contextCollectionTimeout: Duration = 100.milliseconds,
  var textCompletionEnabled: Boolean = NightlySupport.isNightlyOrUnitTest(),
  override var filterModelState: FilterModelState = FilterModelState.Silent,
  override var multilinePolicy: MultilinePolicyType =
    if (NightlySupport.isNightlyAndNotUnitTest()) MultilinePolicyType.RELAXED_V2 else MultilinePolicyType.SUITABLE,
  var useControlModel: Boolean = false,
  override val minLengthForNotValuableFilter: Int = 3,
  override var muteFilters: Boolean = false,
  var relaxedMultiLine: Boolean = false,
  override var midLineInvocationPolicy: MidLineInvocationPolicy = MidLineInvocationPolicy.STRICT,
  var streamingPolicy: StreamingPolicy =
    if (NightlySupport.isNightlyAndNotUnitTest()) StreamingPolicy.STREAMING_V1 else StreamingPolicy.SINGLE
) : MLCompletionLanguageSettings {
  init {
    // Runs in init, so every construction picks up the overrides, including data-class copy, which
    // calls the primary constructor.
    patchViaEvaluationPlugin()
  }

  fun patchViaEvaluationPlugin() {
    // patching from the evaluation plugin; applied whenever the variable is set, whatever its value
    if (System.getenv("flcc_evaluating")?.toBoolean() != null) {
      System.getenv("ccc_contextStrategyName")?.letNotBlank { contextCollectionStrategyName = it }
      // A value such as "250" gives 250 ms; a value that is not an integer throws
      // NumberFormatException from toInt.
      System.getenv("ccc_contextTimeout")?.letNotBlank { contextCollectionTimeout = it.toInt().milliseconds }
      // The value must match an enum constant name exactly, or valueOf throws
      // IllegalArgumentException.
      System.getenv("ccc_multiLine")?.letNotBlank { multilinePolicy = MultilinePolicyType.valueOf(it) }
    }
  }

  val isEnabled: Boolean
    get() {
      val settings = CloudCompletionSettings.getInstance().state
      // Follows baseLanguage until it is null, so a dialect resolves to its outermost base
      // language.
      val parentLanguage = generateSequence(language) { it.baseLanguage }.last()

      CloudCompletionLanguageKit[parentLanguage]?.let { kit ->
        CloudCompletionLanguageKit.getExperimentState(language).completionEnabled?.let { return it }
        if (kit is UniversalCloudCompletionKit) return true
      }

      // Keyed by the root language id, the same key toggle writes.
      return settings.languageToEnabled[parentLanguage.id] ?: isEnabledByDefault
    }

  fun toggle(enabled: Boolean) {
    val state = CloudCompletionSettings.getInstance().state
    generateSequence(language) { it.baseLanguage }
      .last()
      .also { state.languageToEnabled[it.id] = enabled }
  }

  fun updateInExperiment() {
    // Checks the exact language, not the root used by isEnabled.
    if (CloudCompletionLanguageKit[language] != null) {
      with(CloudCompletionLanguageKit.getExperimentState(language)) { settingsSetup() }
    }
  }
}
