/*
 * Configures cloud completion for RBS files. The language is enabled by default and has text
 * completion turned off. Context comes from the Iou collector unless the settings or a registry
 * key choose another. Enclosures, multiline, string-literal and suggestion-enrichment behaviour
 * come from RBS-specific supporters, each created lazily once per kit instance. The kit never
 * prefers Mellum, whatever the request.
 */
package com.intellij.ml.llm.rbs.completion.kit

import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollectorUtils
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.ml.llm.rbs.completion.context.RbsCollectors
import com.intellij.ml.llm.rbs.completion.correctness.RbsSuggestionEnricher
import com.intellij.ruby.rbs.frontback.RbsLanguage

class RbsCloudCompletionKit : CloudCompletionLanguageKitBase() {
  private val defaultCollector: RbsCollectors
    get() = RbsCollectors.Iou

  override val contextCollector: ContextCollector get() {
    // Resolves the collector named in languageSettings, passing Iou as the fallback.
    return with(ContextCollectorUtils) { languageSettings.findForNameOrDefault(defaultCollector) }
  }

  /**
   * Builds a new settings object on each access; the registry key can replace the default strategy
   * id.
   */
  override val defaultLanguageSettings: CloudCompletionKitSettings get() = CloudCompletionKitSettings(
    language = RbsLanguage.getInstance(),
    isEnabledByDefault = true,
    contextCollectionStrategyName = ContextCollectorUtils.selectWithOverrides("completion.cloud.context.strategy.rbs",
                                                                              defaultCollector).id,
    textCompletionEnabled = false
  )

  override val enclosures: MLCompletionEnclosuresSupporter by lazy { RbsEnclosuresSupporter() }

  override val multilineSupporter: MLCompletionMultilineSupporter by lazy { RbsMultilineSupporter() }

  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter by lazy { RbsStringLiteralSupporter() }

  /**
   * Suggestions are passed through the RBS enricher, created on first use.
   */
  override val suggestionEnricher: SuggestionEnricher by lazy { RbsSuggestionEnricher() }

  override fun prefersMellum(request: CloudCompletionRequest): Boolean {
    // Always false, and the request is ignored.
    return false
  }
}
