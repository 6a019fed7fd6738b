/*
 * Configures cloud completion for Markdown. Context is collected with the File strategy unless the
 * settings or a registry key choose another. Multiline suggestions are always allowed, string
 * literals get no special handling, and enclosures and skip locations come from Markdown-specific
 * supporters. The language is enabled by default only on nightly builds. It counts as experimental
 * unless both the global text-file toggle and the default text completion setting are on. Routing
 * between Mellum and Grazie depends on a Markdown toggle.
 */
package com.intellij.ml.llm.markdown.completion

import com.intellij.ml.inline.completion.NightlySupport
import com.intellij.ml.inline.completion.impl.kit.MLCompletionEnclosuresSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionSkipLocationSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollectorUtils
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKitBase
import com.intellij.ml.llm.completion.cloud.settings.FeatureToggles
import com.intellij.ml.llm.markdown.completion.context.MarkdownContextCollectorStrategy
import org.intellij.plugins.markdown.lang.MarkdownLanguage

class MarkdownCloudCompletionLanguageKit : CloudCompletionLanguageKitBase() {
  private val defaultCollector: MarkdownContextCollectorStrategy
    get() = MarkdownContextCollectorStrategy.File

  /**
   * Created once per kit instance, on first access.
   */
  override val enclosures: MLCompletionEnclosuresSupporter by lazy { MarkdownCompletionEnclosuresSupporter() }

  override val contextCollector: ContextCollector get() {
    // Looks up the collector stored in languageSettings, passing File as the fallback.
    return with(ContextCollectorUtils) { languageSettings.findForNameOrDefault(defaultCollector) }
  }

  override val defaultLanguageSettings: CloudCompletionKitSettings get() {
    return CloudCompletionKitSettings(
      language = MarkdownLanguage.INSTANCE,
      isEnabledByDefault = NightlySupport.isNightly(),
      contextCollectionStrategyName = ContextCollectorUtils.selectWithOverrides("completion.cloud.context.strategy.markdown", defaultCollector).id
    )
  }

  override val multilineSupporter: MLCompletionMultilineSupporter
    get() = MLCompletionMultilineSupporter.ALWAYS

  override val stringLiteralSupporter: MLCompletionStringLiteralSupporter
    get() = MLCompletionStringLiteralSupporter.EMPTY

  override val isExperimental: Boolean get() {
    // Reads defaultLanguageSettings, which builds new settings on each access and keeps the
    // constructor's own textCompletionEnabled value because none is passed here.
    return !FeatureToggles.completionInTextFileEnabled || !defaultLanguageSettings.textCompletionEnabled
  }

  override val skipLocation: MLCompletionSkipLocationSupporter by lazy { MarkdownSkipLocationSupporter() }

  override fun prefersMellum(request: CloudCompletionRequest): Boolean {
    // Returns true, preferring Mellum, whenever the Markdown Grazie toggle is off; the request is
    // not consulted.
    return MarkdownFeatureToggles.useGrazieForTextCompletionInMarkdown.not()
  }
}
