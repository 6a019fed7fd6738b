/*
 * Holds the application-wide Toolbox status as a state flow and fills it by discovering the
 * installed build, the running processes and the latest installer build in a background coroutine.
 * The flow starts at Unknown and changes only after updateToolboxStatus is called, so
 * wasToolboxOpenedViaLink reads whatever the last completed discovery left. A persisted flag, set
 * by rememberAboutInstallationAttempt, is combined with a registry key and an up-to-date status to
 * decide whether Toolbox was opened through the link.
 */
package com.jetbrains.gateway.welcomeScreen.toolbox

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.gateway.actions.ToolboxDiscovery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Application-level property key that is only ever written as true, so once set it stays set.
 */
private const val TOOLBOX_INSTALLATION_ATTEMPT: String = "toolbox.installation.attempt"

@Service(Service.Level.APP)
class ToolboxStatusService(val coroutineScope: CoroutineScope) {
  /**
   * Public and mutable, so collectors such as the action link receive every later assignment; a
   * StateFlow does not re-emit a value equal to the current one.
   */
  val toolboxStatus: MutableStateFlow<ToolboxStatus> = MutableStateFlow(ToolboxStatus.Unknown)

  fun rememberAboutInstallationAttempt() {
    PropertiesComponent.getInstance().setValue(TOOLBOX_INSTALLATION_ATTEMPT, true)
  }

  fun wasToolboxOpenedViaLink(): Boolean {
    val registryKeyEnabled = Registry.`is`("gateway.ssh.welcome.screen.toolbox.promo.enabled")

    val userHadClickedOnOpenToolboxLink = PropertiesComponent
      .getInstance()
      .getBoolean(TOOLBOX_INSTALLATION_ATTEMPT, false)

    // Only the two up-to-date states count, so an outdated, installing or still-unknown status
    // yields false even when the flag is set.
    val isUpToDateToolboxInstallationConfirmed = setOf(ToolboxStatus.UpToDateAndRunning, ToolboxStatus.UpToDateAndNotRunning)
      .contains(toolboxStatus.value)
    thisLogger().warn("Previous toolbox opening data: registry key enabled: $registryKeyEnabled, user had clicked on 'open' link: $userHadClickedOnOpenToolboxLink, is up to date toolbox installed: $isUpToDateToolboxInstallationConfirmed")
    return registryKeyEnabled &&
           userHadClickedOnOpenToolboxLink &&
           isUpToDateToolboxInstallationConfirmed
  }

  fun updateToolboxStatus() {
    // Discovery is skipped only when both registry keys are off; either key alone enables it,
    // while wasToolboxOpenedViaLink checks just the ssh key.
    val shouldNotUpdateToolboxStatusOnStart = !Registry.`is`("gateway.ssh.welcome.screen.toolbox.promo.enabled") &&
                                              !Registry.`is`("gateway.welcome.screen.toolbox.promo.enabled")
    if (shouldNotUpdateToolboxStatusOnStart) {
      return
    }

    // Launched without waiting, so a caller reading toolboxStatus right after this call may still
    // see the previous value.
    coroutineScope.launch {
      val installedToolboxBuild = ToolboxDiscovery.getInstalledBuild()
      val runningToolboxProcesses = ToolboxDiscovery.listRunningToolboxProcesses()
      val latestKnownToolboxInstallerBuild = ToolboxDiscovery.discoverToolboxInstaller(false)?.second

      fileLogger()
        .warn("Toolbox discovery status: existing toolbox build $installedToolboxBuild, running processes ${runningToolboxProcesses.size},installer version $latestKnownToolboxInstallerBuild")
      val status = when {
        // Branch order matters: no installed build but a running process skips this branch, fails
        // both build checks below, and ends in the logged else, which is also NotInstalled.
        installedToolboxBuild == null && runningToolboxProcesses.isEmpty() -> {
          ToolboxStatus.NotInstalled
        }
        // For example, an installed build older than the installer build gives an Outdated state,
        // while a missing installer build sends an installed Toolbox to the up-to-date branch
        // instead.
        installedToolboxBuild != null && latestKnownToolboxInstallerBuild != null && installedToolboxBuild < latestKnownToolboxInstallerBuild -> {
          if (runningToolboxProcesses.isEmpty()) {
            ToolboxStatus.OutdatedAndNotRunning
          }
          else {
            ToolboxStatus.OutdatedAndRunning
          }
        }
        installedToolboxBuild != null && (latestKnownToolboxInstallerBuild == null || installedToolboxBuild >= latestKnownToolboxInstallerBuild) -> {
          if (runningToolboxProcesses.isEmpty()) {
            ToolboxStatus.UpToDateAndNotRunning
          }
          else {
            ToolboxStatus.UpToDateAndRunning
          }
        }
        else -> {
          fileLogger().warn("Toolbox discovery is unsure about installed version.Falling back to `not installed`")
          ToolboxStatus.NotInstalled
        }
      }
      // Assigning the same status as before emits nothing, so collectors see only actual changes.
      toolboxStatus.value = status
    }
  }

  companion object {
    fun getInstance(): ToolboxStatusService = ApplicationManager.getApplication().service<ToolboxStatusService>()
  }
}
