/*
 * Identifiers of the AI plugin shared across the installer.
 */
package com.intellij.llmInstaller.api

import com.intellij.openapi.extensions.PluginId

object AiPluginCoreConstants {
  val LLM_PLUGIN_ID: PluginId = PluginId.getId("com.intellij.ml.llm")
  /**
   * Read from a system property on every access, never cached.
   */
  val landingPlansAugmented: String get() = System.getProperty("llm.landing.plans.url", "")
}
