/*
 * Writes welcome-screen navigation to the log, naming the caller by its class's simple name.
 */
package com.intellij.llmInstaller.ui.welcome

import com.intellij.llmInstaller.ui.welcome.features.WelcomeFeatureDescriptor
import com.intellij.openapi.diagnostic.Logger

/** Records what the welcome screen opened, and from where. */
object AIAssistantWelcomeLogger {
  private val LOG = Logger.getInstance(AIAssistantWelcomeLogger::class.java)

  fun logWelcomeGuideOpened(location: Class<*>) = LOG.info("Welcome guide opened from ${location.simpleName}")

  /**
   * The title is looked up from the message bundle when the line is logged; index is logged as the
   * caller passes it.
   */
  fun logFeatureDescriptionOpened(location: Class<*>, feature: WelcomeFeatureDescriptor, index: Int, navigationType: NavigationType) =
    LOG.info("Feature ${feature.title} (#$index) opened from ${location.simpleName} by $navigationType")
}
