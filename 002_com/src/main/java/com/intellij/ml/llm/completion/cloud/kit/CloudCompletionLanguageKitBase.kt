package com.intellij.ml.llm.completion.cloud.kit

/** A kit whose settings start from its defaults, changed by the experiment the user is in. */
abstract class CloudCompletionLanguageKitBase : CloudCompletionLanguageKit {
  /**
   * Computed on first read, so the experiment is applied to the settings once.
   */
  override val languageSettings: CloudCompletionKitSettings by lazy { defaultLanguageSettings.also { it.updateInExperiment() } }
}
