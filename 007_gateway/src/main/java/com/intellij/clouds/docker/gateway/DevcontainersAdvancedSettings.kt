package com.intellij.clouds.docker.gateway

import com.intellij.openapi.options.advanced.AdvancedSettings

/**
 * The dev-container settings of the advanced settings page.
 */
object DevcontainersAdvancedSettings {
  /**
   * The key the setting is read under from AdvancedSettings.
   */
  const val ALWAYS_USE_LATEST_BACKEND = "devcontainers.always.use.latest.backend"

  /**
   * Read on every access, so a change on the settings page applies at once.
   */
  val alwaysUseLatestBackend: Boolean get() = AdvancedSettings.getBoolean(ALWAYS_USE_LATEST_BACKEND)
}
