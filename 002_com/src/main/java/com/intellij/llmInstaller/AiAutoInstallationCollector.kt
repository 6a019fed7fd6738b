package com.intellij.llmInstaller

import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.FlowCollector

/** Follows the licence state of a project that opened: when AI became available, the assistant is enabled once. */
internal class AiAutoInstallationCollector(private val manager: AiAutoInstallationManager, private val project: Project) : FlowCollector<AILicenseState> {
  override suspend fun emit(value: AILicenseState) {
    AiAutoInstallationManager.LOG.info("Licence state for ${project.name}: $value")
    // A plugin that is already enabled is skipped. A launch while the earlier job still runs is
    // ignored by the manager.
    if (value.aiAvailable && getLLMPluginInstallationState() != InstallationState.ENABLED) {
      AiAutoEnableManager.getInstance(project).launchAutoEnable()
    }
  }
}
