/*
 * Holds the registry switch for the AI hub, false when the key is not registered, and the
 * not-installed group's action ID.
 */
package com.intellij.llmInstaller.ui.hub

import com.intellij.openapi.util.registry.Registry
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object AIHubUtils {

  fun isAIHubEnabled(): Boolean {
    return Registry.`is`("llm.support.llm.14631", false)
  }

  const val AI_HUB_NOT_INSTALLED_GROUP_ID: String = "AIHub.NotInstalled"
}
