/*
 * Lists the Toolbox states the service reports; Unknown is the flow's starting value, and
 * discovery never assigns it.
 */
package com.jetbrains.gateway.welcomeScreen.toolbox

enum class ToolboxStatus {
  Unknown,
  NotInstalled,
  Installing,
  OutdatedAndRunning,
  OutdatedAndNotRunning,
  UpToDateAndRunning,
  UpToDateAndNotRunning
}
