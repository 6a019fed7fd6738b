package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

/** Picks forwarded ports by the side their target lies on and by their port numbers. */
object ForwardedPortsFilter {
  /** The direct ports (global or per client) forwarding the backend's [portNumber]. */
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber)

  /** The reversed ports forwarding the client's [portNumber]. */
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber)

  /**
   * Matches on the target port. For example, a direct forwarding whose target is backend port 8080
   * matches portNumber 8080.
   */
  fun filterForwardedPortsByTargetPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, portNumber: Int) =
    ports.filter { direction(it) == direction && it.targetPortNumber == portNumber }

  /**
   * Works like the filter above, but matches the port number on the counterpart side.
   */
  fun filterForwardedPortsByCounterpartPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType, portNumber: Int) =
    ports.filter { direction(it) == direction && it.counterpartPortNumber == portNumber }

  /**
   * Exposed ports get no direction, so no direction filter ever picks them.
   */
  private fun direction(port: ForwardedPort): PortDirectionType? = when {
    isExposedPort(port.configuration) -> null
    // This check comes after the exposed check, so a port that is exposed never counts as
    // reversed.
    isPerClientReversedForwardedPort(port.configuration) -> PortDirectionType.REVERSED
    else -> PortDirectionType.DIRECT
  }
}
