package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

object ForwardPortUiDataFactory {
  /** The row of the port table for [port], filled from it. */
  fun createUiDataFromForwardedPort(lifetime: Lifetime, port: ForwardedPort): ForwardedPortUiData =
    ForwardedPortRowUiData(lifetime, port).apply { reset() }
}

/**
 * A row of a forwarded port: its target port is the backend's (remote) one for a direct forwarding and the client's
 * (local) one for a reversed forwarding; the counterpart port is on the other side.
 */
private class ForwardedPortRowUiData(lifetime: Lifetime, port: ForwardedPort) : ForwardedPortUiData(lifetime, port) {
  private val reversed = isPerClientReversedForwardedPort(port.configuration)
  /**
   * With no name set, the row shows its target port number.
   */
  override val name: String get() = nameProperty.value.ifEmpty { targetPortValueProperty.value }
  override val targetPortPrefix = if (reversed) "CLIENT PORT" else "HOST PORT"
  override val counterpartPortPrefix = if (reversed) "HOST PORT" else "CLIENT PORT"
  /**
   * Reversed: the target is the client's (local) port and the counterpart is the host's; direct
   * swaps them. A reversed 8080 to 9000 shows CLIENT PORT 8080 and HOST PORT 9000.
   */
  override val targetPortValueProperty: IProperty<String> = if (reversed) localPortValueProperty else remotePortValueProperty
  override val counterpartPortValueProperty: IProperty<String> = if (reversed) remotePortValueProperty else localPortValueProperty
  override val isReadOnly: Boolean get() = isReadOnlyProperty.value

  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = if (reversed) localPortUrl else remotePortTextBox

  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = if (reversed) remotePortTextBox else localPortUrl

  override fun onReset(forwardedPort: ForwardedPort) {
    counterpartPortValueProperty.set(forwardedPort.counterpartPortNumber?.toString() ?: "")
  }

  /**
   * The port to forward comes from the target field, and the preferred server socket port from the
   * counterpart field.
   */
  override fun getPortToForwardOrNull(): Int? = getValidPortNumberOrNull(targetPortValueProperty.value)

  override fun getPreferedServerSocketPortNumberOrNull(): Int? = getValidPortNumberOrNull(counterpartPortValueProperty.value)
}
