package com.intellij.ml.inline.completion.impl.nextEdits

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.util.registry.Registry

/**
 * Conflict-management helpers for scenarios where NEP and chunk-like inline completion are enabled simultaneously.
 * 
 * Important: only suppress regular (on-typing) inline completion when:
 * - llm plugin is installed and enabled, AND
 * - "llm.nextEdit.enable" == true
 */
object NextEditConflictSupport {
  private const val LLM_PLUGIN_ID = "com.intellij.ml.llm"

  /** Should we _suppress_ on-typing inline completion so that NEP can drive suggestions? */
  fun isCompletionOnTypingSuppressedByNep(): Boolean {
    // Requires the plugin to be both present and enabled; a missing plugin counts as not
    // installed.
    val isLlmPluginInstalled = PluginManagerCore.getPlugin(PluginId.getId(LLM_PLUGIN_ID))?.isEnabled == true
    // Defaults to false when the registry key is not defined.
    val isNepEnabled = Registry.`is`("llm.nextEdit.enable", false)
    return isLlmPluginInstalled && isNepEnabled
  }
}
