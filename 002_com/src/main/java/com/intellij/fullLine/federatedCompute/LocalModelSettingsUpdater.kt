/*
 * Implements the federated-compute hook for each language passed in and logs the resulting state.
 * Because the base listener calls this only while both federated settings are on, the filter model
 * is never switched back from here.
 */
package com.intellij.fullLine.federatedCompute

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter

/**
 * Switches the local completion filter model to silent mode when federated computation is enabled.
 */
@Suppress("experimental")
private class LocalModelSettingsUpdater : FederatedComputeSettingsListener() {
  override fun onSettingsChanged(languages: List<Language>) {
    languages
      .forEach { language ->
        FullLineLanguageSupporter.languageSettingsFor(language)?.let { settings ->
          settings.filterModelState = FilterModelState.Silent
          logger.info("Local completion filter model settings have changed for ${language.id}: filterModelState = ${settings.filterModelState}")
        }
      }
  }

  companion object {
    /**
     * The logger is keyed to the base listener class, so these messages appear under its category
     * rather than this class's.
     */
    private val logger = Logger.getInstance(FederatedComputeSettingsListener::class.java)
  }
}
