/*
 * Configures inline cloud completion for Terraform files. The default settings choose the context
 * strategy and record its id: directory variables and locals, unless a registry key overrides it.
 * contextCollector then resolves the strategy from the live languageSettings, using the same
 * default. Multiline, string-literal, enclosure and enrichment behaviour are handed to
 * Terraform-specific helpers, each created once per kit on first use.
 */
package com.intellij.ml.llm.terraform.completion.cloud

import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.inline.completion.terraform.TfEnclosuresSupporter
import com.intellij.ml.inline.completion.terraform.TfMultilineSupporter
import com.intellij.ml.inline.completion.terraform.TfStringLiteralSupporter
import com.intellij.ml.inline.completion.terraform.correctness.TfSuggestionEnricher
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollectorUtils
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import org.intellij.terraform.config.TerraformLanguage

class TfCloudCompletionKit : CloudCompletionLanguageKitBase() {
  /**
   * Shared fallback for both the default settings and the collector lookup, so the two cannot name
   * different defaults.
   */
  private fun getDefaultCollector(): TfRetrievers = TfRetrievers.DirectoryVariablesAndLocals

  override val contextCollector: ContextCollector
    get() {
      val settings = this.languageSettings
      return with(ContextCollectorUtils) {
        settings.findForNameOrDefault(getDefaultCollector())
      }
    }

  override val defaultLanguageSettings: CloudCompletionKitSettings
    get() {
      val language = TerraformLanguage
      // The registry value, if set, overrides the default strategy
      val collector = ContextCollectorUtils.selectWithOverrides(
        "completion.cloud.context.strategy.terraform",
        getDefaultCollector(),
      )
      return CloudCompletionKitSettings(
        language = language,
        textCompletionEnabled = true,
        contextCollectionStrategyName = collector.id,
      )
    }

  /**
   * Each lazy delegate builds its helper on first access and reuses that instance afterwards. The
   * contextCollector getter, by contrast, runs again on every read.
   */
  override val multilineSupporter: MLCompletionMultilineSupporter by lazy { TfMultilineSupporter() }

  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter by lazy { TfStringLiteralSupporter() }

  override val suggestionEnricher: SuggestionEnricher by lazy { TfSuggestionEnricher() }

  override val enclosures: MLCompletionEnclosuresSupporter by lazy { TfEnclosuresSupporter() }
}
