package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData

/** The rows of the port table, one list per kind of port; [isSaving] while the table's edits are being applied. */
class PortForwardingTabState {
  /**
   * Ports added while this is true get no row.
   */
  var isSaving = false
  val directForwardPorts = ViewableList<ForwardedPortUiData>()
  val reverseForwardPorts = ViewableList<ForwardedPortUiData>()
  val exposedPorts = ViewableList<ForwardedPortUiData>()

  /** Keeps the rows in step with the ports forwarded for [session] while [lifetime] lives. */
  fun bind(lifetime: Lifetime, session: ClientAppSession) =
    PerClientPortForwardingManager.getInstance(session).addListener(lifetime, PortForwardingTabStateUpdater(lifetime, this))

  /**
   * Add and remove choose the list the same way, so a port's configuration must not change while
   * it has a row.
   */
  fun addForwardedPort(data: ForwardedPortUiData) = rowsOf(data).add(data)

  fun removeForwardedPort(data: ForwardedPortUiData) = rowsOf(data).remove(data)

  private fun rowsOf(data: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    // A row with no port yet goes in the direct list.
    val configuration = data.forwardedPortProperty.value?.configuration ?: return directForwardPorts
    return when {
      // Reversed is checked before exposed; anything else, including a global port, is listed as
      // direct.
      isPerClientReversedForwardedPort(configuration) -> reverseForwardPorts
      isExposedPort(configuration) -> exposedPorts
      else -> directForwardPorts
    }
  }
}
