/*
 * Configures cloud completion for plain-text files, using the whole-file context strategy unless a
 * registry key overrides it. The settings record the strategy id, and contextCollector resolves it
 * from the current languageSettings with the same fallback. Two feature toggles decide whether the
 * kit counts as experimental and what prefersMellum reports.
 */
package com.intellij.ml.llm.text.completion.cloud

import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollectorUtils
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles
import com.intellij.ml.llm.text.completion.cloud.context.TextContextCollectorStrategy
import com.intellij.openapi.fileTypes.PlainTextLanguage

class TextCloudCompletionLanguageKit : CloudCompletionLanguageKitBase() {
  private fun getDefaultCollector(): TextContextCollectorStrategy = TextContextCollectorStrategy.File

  override val defaultLanguageSettings: CloudCompletionKitSettings
    get() {
      val language = PlainTextLanguage.INSTANCE
      // The registry value, if set, overrides the default strategy
      val collector = ContextCollectorUtils.selectWithOverrides(
        "completion.cloud.context.strategy.text", getDefaultCollector()
      )
      return CloudCompletionKitSettings(
        language = language, textCompletionEnabled = true, contextCollectionStrategyName = collector.id,
      )
    }

  override val contextCollector: ContextCollector
    get() {
      // Read on every access, with File as the fallback strategy.
      val settings = languageSettings
      return with(ContextCollectorUtils) {
        settings.findForNameOrDefault(getDefaultCollector())
      }
    }

  override val multilineSupporter: MLCompletionMultilineSupporter
    get() = MLCompletionMultilineSupporter.ALWAYS

  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter
    get() = MLCompletionStringLiteralSupporter.EMPTY

  override val isExperimental: Boolean get() {
    // defaultLanguageSettings always sets textCompletionEnabled to true, so the second check never
    // holds and the result is just the inverse of the toggle. With the toggle on, this gives false
    // || false, so the kit is not experimental.
    return !FeatureToggles.completionInTextFileEnabled || !defaultLanguageSettings.textCompletionEnabled
  }

  override fun prefersMellum(request: CloudCompletionRequest): Boolean {
    // The request is ignored and the Grazie toggle alone decides the result. For example, a toggle
    // value of true yields false.
    return !FeatureToggles.useGrazieForTextCompletionInText
  }
}
