package com.intellij.ml.llm.completion.cloud.kit

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.FileCollector
import com.intellij.ml.llm.completion.cloud.experiments.AIAExperimentFetcher
import com.intellij.ml.llm.completion.cloud.experiments.AIExperiment
import com.intellij.ml.llm.completion.cloud.experiments.CommonExperiments
import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * What cloud completion knows of one language: its settings, where its context comes from and which model suits it.
 * Kits are registered as extensions of [EP_NAME]; the kit of [Language.ANY] serves languages with no kit of their own.
 */
interface CloudCompletionLanguageKit : MLCompletionLanguageKit {
  override val languageSettings: CloudCompletionKitSettings
  val defaultLanguageSettings: CloudCompletionKitSettings
  val contextCollector: ContextCollector
  val fileCollector: FileCollector get() = FileCollector.PLAIN
  val isExperimental: Boolean get() = false
  /** The universal kit has its own row in the settings. */
  val hideInSettings: Boolean get() = defaultLanguageSettings.language == Language.ANY
  val displayName: String get() = defaultLanguageSettings.language.displayName

  fun prefersMellum(request: CloudCompletionRequest): Boolean = false

  companion object {
    val EP_NAME: ExtensionPointName<CloudCompletionLanguageKit> = ExtensionPointName("com.intellij.ml.llm.cloudCompletionLanguageKit")

    fun all(): List<CloudCompletionLanguageKit> = EP_NAME.extensionList

    /** The kit of [language] or of the language it is a dialect of; else the universal kit, when universal completion is on. */
    operator fun get(language: Language): CloudCompletionLanguageKit? {
      // Read once, so every language in the dialect chain is matched against the same list.
      val kits = all()
      // Walks from the language through each base language, so a dialect without a kit takes its
      // base's kit; the nearest match wins.
      generateSequence(language) { it.baseLanguage }.forEach { lang ->
        kits.firstOrNull { it.defaultLanguageSettings.language == lang }?.let { return it }
      }
      // Reached only when no language in the chain has a kit; null when universal completion is
      // off or no universal kit is registered.
      return if (CloudCompletionSettingsImpl.isUniversalCompletionEnabled) kits.firstOrNull { it.defaultLanguageSettings.language == Language.ANY } else null
    }

    /** As [get], but the universal kit does not serve files whose extension the user excluded. */
    operator fun get(language: Language, fileExtension: String?): CloudCompletionLanguageKit? {
      val kit = get(language) ?: return null
      // Exclusions apply only to the universal kit, and a file with no extension is always served.
      if (kit.defaultLanguageSettings.language != Language.ANY || fileExtension == null) return kit
      // The setting is comma-separated, and entries may carry spaces or a leading dot: " .md, txt"
      // gives md and txt.
      val excluded = CloudCompletionSettingsImpl.getIgnoredCompletionExtensions().orEmpty().split(',').map { it.trim().removePrefix(".") }
      // The match is exact and case-sensitive, so excluding md does not exclude MD.
      return kit.takeUnless { fileExtension in excluded }
    }

    /** The experiment group the user is in for [language]; [CommonExperiments.NoExperiment] outside any. */
    fun getExperimentState(language: Language): AIExperiment =
      AIAExperimentFetcher.getInstance()?.getExperiment(language) ?: CommonExperiments.NoExperiment
  }
}
