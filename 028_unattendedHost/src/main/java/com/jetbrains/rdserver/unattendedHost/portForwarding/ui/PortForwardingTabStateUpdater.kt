/*
 * Keeps a port forwarding tab's UI state in step with per-client port listener events. Each
 * callback first drops ports that ForwardedPortUtil treats as non-user TCP ports. It then finds
 * the matching UI entry in the shared PortForwardingTabState and either updates one of that
 * entry's properties or adds or removes the entry. Lookup picks the reverse, exposed or direct
 * list based on the port's configuration, and matches entries by target port number. The supplied
 * lifetime is passed to the factory for every entry this class creates.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData

import javax.swing.Icon

internal class PortForwardingTabStateUpdater(
  private val lifetime: Lifetime,
  private val state: PortForwardingTabState,
) : PerClientPortListener {

  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // While the state is saving, the add event is dropped, not deferred, so a port added during a
    // save gets no entry from this call.
    if (state.isSaving) {
      return
    }

    // Guards against duplicate rows: an entry matching by target port or by remote port text
    // already counts as this port.
    val existingData = findForwardedPortUiDataForPort(port)
    if (existingData != null) {
      return
    }

    val data = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
    state.addForwardedPort(data)
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val existingData = findForwardedPortUiDataForPort(port)
    // Removing a port that has no entry is only logged; the state is left untouched.
    if (existingData == null) {
      logger.info("Cannot find port data for removed port")
      return
    }

    state.removeForwardedPort(existingData)
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
    // Entries without a name property are skipped silently; a null new name is stored as an empty
    // string, so the property never receives null.
    val nameProperty = forwardedPortUiData.nameProperty ?: return
    nameProperty.set(newName ?: "")
  }

  override fun descriptionChanged(
    session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
    val descriptionProperty = forwardedPortUiData.descriptionProperty ?: return
    descriptionProperty.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    // A null icon leaves the current icon in place, unlike the tooltip, where null is written
    // through.
    if (newIcon == null) return
    val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
    val icon = forwardedPortUiData.statusProperty?.icon ?: return
    icon.set(newIcon)
  }

  override fun tooltipChanged(
    session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
    // A null tooltip is set as is, which clears any earlier text.
    forwardedPortUiData.tooltipProperty.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val uiData = findForwardedPortUiDataForPort(port)
    if (uiData == null) {
      logger.info("Cannot find port data for port")
      return
    }

    // The read-only reason overwrites whatever tooltip the entry had.
    uiData.isReadOnlyProperty.set(true)
    uiData.tooltipProperty.set(reason)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
    // The exposed URL is shown in the local port value field; entries without that property ignore
    // the change.
    val property = forwardedPortUiData.localPortValueProperty ?: return
    property.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }
    val forwardedPortUiData = findForwardedPortUiDataForPort(port)
    // A state change for a port with no entry is ignored without logging.
    forwardedPortUiData?.updateStateDependentData(newState)
  }

  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    // The reversed check comes first, so a configuration that passes both checks is searched among
    // reverse ports.
    val portListToSearch = if (isPerClientReversedForwardedPort(port.configuration)) {
      state.reverseForwardPorts
    } else if (isExposedPort(port.configuration)) {
      state.exposedPorts
    } else {
      state.directForwardPorts
    }

    // The first entry matching either way wins; for example, remote port text "8080" matches
    // target port 8080 even when the entry has no forwarded port yet, while non-numeric text such
    // as "" fails to parse and counts as no match.
    val foundData = portListToSearch.find { uiData: ForwardedPortUiData ->
      val forwardedPort = uiData.forwardedPortProperty.value
      val hasEqualPorts = forwardedPort?.targetPortNumber == port.targetPortNumber
      val hasSameRemotePort = run {
        val remotePort = uiData.remotePortValueProperty.value
        val parsedRemotePort = remotePort.toIntOrNull() ?: return@run false
        parsedRemotePort == port.targetPortNumber
      }
      hasEqualPorts || hasSameRemotePort
    }
    // Logged on every lookup, including misses, where both values print as null.
    logger.info("Found port data for port ${foundData?.name}, will update it with ${foundData?.forwardedPortProperty?.value}")
    return foundData
  }

  companion object {
    private val logger = Logger.getInstance(Companion::class.java)
  }
}
