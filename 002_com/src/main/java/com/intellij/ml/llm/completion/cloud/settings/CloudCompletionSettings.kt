package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.MutableBooleanProperty

/** The settings of cloud completion: the policy, the languages switched on or off, text completion. */
@Service
class CloudCompletionSettings {
  class State {
    /**
     * Balanced by default, which leaves the multi-line policy to each language's kit.
     */
    var policy: CloudCompletionPolicy = CloudCompletionPolicy.Balanced
    var languageToEnabled: MutableMap<String, Boolean> = HashMap()
    var textCompletion: Boolean = true
    var completionIndicatorEnabled: Boolean = false
  }

  val state: State = State()

  /** Whether cloud completion is on: the AI plugin's inline completion switch. */
  val isEnabled: MutableBooleanProperty get() = CloudCompletionSettingsImpl.isInlineCompletionEnabledState()

  companion object {
    fun getInstance(): CloudCompletionSettings = service()

    val instance: CloudCompletionSettings
      // With this name, Java callers write instance() rather than getInstance().
      @JvmName("instance") get() = getInstance()
  }
}
