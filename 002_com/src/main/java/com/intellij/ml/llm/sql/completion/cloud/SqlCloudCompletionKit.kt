/*
 * Configures inline cloud completion for SQL. The default settings pick a context-collection
 * strategy, and the base kit's languageSettings then decide which collector is used. Multiline
 * output is always allowed, string literals get no special handling, and suggestions go through
 * the SQL enricher.
 */
package com.intellij.ml.llm.sql.completion.cloud

import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollectorUtils
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.ml.llm.sql.completion.cloud.enrichment.SqlSuggestionEnricher
import com.intellij.sql.psi.SqlLanguage

internal class SqlCloudCompletionKit : CloudCompletionLanguageKitBase() {
  /**
   * A function rather than two literals, so both getters share one fallback, SchemaAndIou.
   */
  private fun getDefaultCollector(): SqlCollectors = SqlCollectors.SchemaAndIou

  override val defaultLanguageSettings: CloudCompletionKitSettings
    get() {
      val language = SqlLanguage.INSTANCE
      // The registry value, if set, overrides the default strategy
      val collector = ContextCollectorUtils.selectWithOverrides(
        "completion.cloud.context.strategy.sql", getDefaultCollector()
      )
      // Text completion is always on here, and the strategy is recorded by the collector's name.
      return CloudCompletionKitSettings(
        language = language, textCompletionEnabled = true, contextCollectionStrategyName = collector.name
      )
    }

  override val contextCollector: ContextCollector
    get() {
      // Evaluated on every read rather than cached, so it reads the current languageSettings and
      // falls back to SchemaAndIou.
      val settings = this.languageSettings
      return with(ContextCollectorUtils) {
        settings.findForNameOrDefault(getDefaultCollector())
      }
    }

  override val multilineSupporter: MLCompletionMultilineSupporter
    get() = MLCompletionMultilineSupporter.ALWAYS

  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter
    get() = MLCompletionStringLiteralSupporter.EMPTY

  override val suggestionEnricher: SuggestionEnricher
    get() = SqlSuggestionEnricher
}
