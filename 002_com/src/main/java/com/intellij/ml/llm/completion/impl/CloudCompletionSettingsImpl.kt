/*
 * Connects the cloud completion settings interface to the LLM settings services. Each getter and
 * setter reads or writes through LLMSettingsManager at call time, so nothing is cached here and
 * every call sees the current state. The update flow comes from LlmCustomModelsSettingsManager.
 * The UI hooks take untyped arguments, check their type and pass matching ones to
 * LLMConfigurableUtils.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.fullLine.api.CloudCompletionSettingsAPI
import com.intellij.ide.DataManager
import com.intellij.ml.llm.core.providers.LlmCustomModelsSettingsManager
import com.intellij.ml.llm.core.settings.LLMConfigurable
import com.intellij.ml.llm.core.settings.LLMConfigurableUtils
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.MutableBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import javax.swing.JButton
import kotlinx.coroutines.flow.SharedFlow

object CloudCompletionSettingsImpl : CloudCompletionSettingsAPI {
  /**
   * Reads the current value of the observable property, not the state object that
   * isInlineCompletionEnabled reads below.
   */
  override fun isEnabled(): Boolean {
    return service<LLMSettingsManager>().isInlineCompletionEnabledState.get()
  }

  override fun isInlineCompletionEnabled(): Boolean        = service<LLMSettingsManager>().state.isInlineCompletionEnabled

  @Deprecated("Incorrect usage of MutableBooleanProperty")
  override fun isInlineCompletionEnabledState(): MutableBooleanProperty = service<LLMSettingsManager>().isInlineCompletionEnabledState

  override fun isCompletionFallbackEnabled(): Boolean      = LLMSettingsManager.getInstance().state.isCompletionFallbackEnabled

  /**
   * A null stored value comes back as an empty string, so this never returns null despite the
   * nullable return type.
   */
  override fun getIgnoredCompletionExtensions(): String? = LLMSettingsManager.getInstance().state.ignoredCompletionExtensions ?: ""
  override fun setIgnoredCompletionExtensions(value: String) { LLMSettingsManager.getInstance().ignoredCompletionExtensions = value }

  override var isUniversalCompletionEnabled: Boolean
    get() = LLMSettingsManager.getInstance().isUniversalCompletionEnabled
    set(value) { LLMSettingsManager.getInstance().setUniversalCompletionEnabled(value) }

  override val settingsUpdatedFlow: SharedFlow<Unit>
    get() = service<LlmCustomModelsSettingsManager>().settingsUpdatedFlow

  override fun navigateToLLMConfigurable() {
    LLMConfigurableUtils.navigateToConfigurable(LLMConfigurable::class.java)
  }

  /**
   * An argument that is not a Kotlin UI DSL Panel is ignored without error.
   */
  override fun listenToCompletionDisabled(any: Any) {
    if (any !is Panel) return
    LLMConfigurableUtils.listenToCompletionDisabled(any)
  }

  /**
   * An argument that is not a Row is ignored, so no button is added.
   */
  override fun activationButton(any: Any) {
    if (any !is Row) return
    // The project is looked up from the button's data context each time the callback runs, and is
    // null if that context holds none.
    LLMConfigurableUtils.llmActivationButton(any) { button: JButton ->
      CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(button)) as Project?
    }
  }
}
