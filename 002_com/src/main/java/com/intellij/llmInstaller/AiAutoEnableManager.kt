/*
 * Each launch runs a coroutine in the service's scope that reads the plugin's installation state
 * and acts only on a disabled plugin, by asking the plugin manager to enable it; the other two
 * states are only logged.
 */
package com.intellij.llmInstaller

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.llmInstaller.api.AiPluginCoreConstants
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Enables the AI plugin for a project, once a launch is asked for; a launch still running is not repeated. */
@Service(Service.Level.PROJECT)
class AiAutoEnableManager(private val project: Project, private val cs: CoroutineScope) {
  /**
   * Volatile so a call from any thread sees the latest job; it is null until the first launch.
   */
  @Volatile private var job: Job? = null

  fun launchAutoEnable() {
    if (job?.isActive == true) return
    job = cs.launch {
      // The state is read inside the coroutine when it runs, not when the launch is requested.
      when (getLLMPluginInstallationState()) {
        InstallationState.ENABLED -> thisLogger().info("AI plugin already enabled in ${project.name}")
        InstallationState.DISABLED -> PluginManagerCore.enablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
        InstallationState.NOT_INSTALLED -> thisLogger().info("AI plugin is not installed; nothing to enable")
      }
    }
  }

  companion object {
    fun getInstance(project: Project): AiAutoEnableManager = project.service()
  }
}
