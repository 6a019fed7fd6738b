package com.intellij.llmInstaller

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.llmInstaller.api.AiPluginCoreConstants
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.LicensingFacade
import com.intellij.util.PlatformUtils
import kotlinx.coroutines.CoroutineScope

enum class InstallationState { NOT_INSTALLED, DISABLED, ENABLED }

/** Whether the AI plugin is disabled (so not loaded), loaded, or absent. */
fun getLLMPluginInstallationState(): InstallationState = when {
  PluginManagerCore.isDisabled(AiPluginCoreConstants.LLM_PLUGIN_ID) -> InstallationState.DISABLED
  !PluginManagerCore.isLoaded(AiPluginCoreConstants.LLM_PLUGIN_ID) -> InstallationState.NOT_INSTALLED
  else -> InstallationState.ENABLED
}

fun isLLMPluginDisabled(): Boolean = PluginManagerCore.isDisabled(AiPluginCoreConstants.LLM_PLUGIN_ID)

fun isAndroidStudio(): Boolean = PlatformUtils.getPlatformPrefix() == "AndroidStudio"

/** The name of the signed-in account; blank when no one is signed in. */
fun getJBADisplayName(): String = LicensingFacade.getInstance()?.licensedTo.orEmpty()

/** Set by the installer before a restart that should open the assistant. */
fun shouldForceShowAssistant(): Boolean = PropertiesComponentKeys.forceShow.let {
  com.intellij.ide.util.PropertiesComponent.getInstance().getBoolean(it, false)
}

internal object PropertiesComponentKeys {
  const val forceShow: String = "llm.installer.force.show.assistant"
}

@Service(Service.Level.PROJECT)
private class InstallerProjectScope(val scope: CoroutineScope)

/** The scope of the installer's work in [project], cancelled when the project closes. */
internal fun getScope(project: Project): CoroutineScope = project.service<InstallerProjectScope>().scope
