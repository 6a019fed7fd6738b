package com.intellij.ml.llm.completion.cloud.experiments

import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionKitSettings

/** A group of an A/B experiment: its id, whether it forces completion on or off, and how it changes a kit's settings. */
interface AIExperiment {
  val id: Int
  /**
   * Null when the group forces completion neither on nor off.
   */
  val completionEnabled: Boolean?
  var targetLanguageId: String?

  fun CloudCompletionKitSettings.settingsSetup() {}
}
