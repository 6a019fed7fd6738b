/*
 * Runs a subclass hook when the app starts or when one of two boolean advanced settings changes,
 * but only while both settings are on. Both entry points go through onChange. It reads the two
 * flags and returns without calling onSettingsChanged if either flag is off or reading them
 * throws.
 */
package com.intellij.fullLine.federatedCompute

import com.intellij.ide.AppLifecycleListener
import com.intellij.lang.Language
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.options.advanced.AdvancedSettingsChangeListener

abstract class FederatedComputeSettingsListener : AppLifecycleListener, AdvancedSettingsChangeListener {
  override fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any) {
    // Non-Boolean new values are ignored, so only a boolean change to one of the listened IDs
    // re-runs the check.
    if (id in settingsToListen && newValue is Boolean) onChange()
  }

  override fun appStarted() {
    onChange()
  }

  abstract fun onSettingsChanged(languages: List<Language>)

  private fun onChange() {
    val collectionActivated = try {
      val isFedGeneral = AdvancedSettings.getBoolean("federatedCompute.general")
      val isTriggerData = AdvancedSettings.getBoolean("federatedCompute.completionTrigger")
      isTriggerData && isFedGeneral
    } catch (e: Exception) {
      false
    }
    if (!collectionActivated) {
      return
    }
    // IDs with no registered Language are dropped by mapNotNull, so the list passed on can be
    // empty.
    onSettingsChanged(supportedLanguages.mapNotNull { Language.findLanguageByID(it) })
  }
}

private const val FED_OPTION = "federatedCompute.general"
private const val TRIGGER_DATA_OPTION = "federatedCompute.completionTrigger"

internal val settingsToListen = listOf(FED_OPTION, TRIGGER_DATA_OPTION)

internal val supportedLanguages = listOf("kotlin")
