/*
 * Shows an action link whose label and icon follow the application-wide Toolbox status. A
 * coroutine in the caller's scope collects the status flow and rewrites the text and icon on every
 * emitted value. The link therefore stays live until that scope is cancelled.
 */
package com.jetbrains.gateway.welcomeScreen.toolbox

import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.AnActionLink
import com.jetbrains.gateway.GatewayBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToolboxDynamicActionLink(subscriptionScope: CoroutineScope) : AnActionLink("InstallOrUpdateToolboxActionWrapper", "ToolBox welcome screen") {
  init {
    // Collection lasts as long as subscriptionScope does, and the text and icon are assigned on
    // whatever dispatcher that scope uses.
    subscriptionScope.launch {
      ToolboxStatusService.getInstance().toolboxStatus.collect { status: ToolboxStatus ->
        when (status) {
          ToolboxStatus.NotInstalled -> {
            text = GatewayBundle.message("action.InstallOrUpdateToolboxActionWrapper.text")
            icon = null
          }
          ToolboxStatus.OutdatedAndRunning, ToolboxStatus.OutdatedAndNotRunning -> {
            text = GatewayBundle.message("action.InstallOrUpdateToolboxActionWrapper.update.text")
            icon = null
          }
          ToolboxStatus.UpToDateAndRunning, ToolboxStatus.UpToDateAndNotRunning -> {
            text = GatewayBundle.message("action.InstallOrUpdateToolboxActionWrapper.open.text")
            icon = null
          }
          // Only the two transient states, lookup and installation, get a spinning icon; every
          // settled state clears the icon to null.
          ToolboxStatus.Unknown -> {
            text = GatewayBundle.message("action.InstallOrUpdateToolboxActionWrapper.looking.up.text")
            icon = AnimatedIcon.Default
          }
          ToolboxStatus.Installing -> {
            text = GatewayBundle.message("action.InstallOrUpdateToolboxActionWrapper.installing.text")
            icon = AnimatedIcon.Default
          }
        }
      }
    }
  }
}
