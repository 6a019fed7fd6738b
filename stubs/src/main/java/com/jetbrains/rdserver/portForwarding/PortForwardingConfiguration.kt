// Stand-in for the backend's port-forwarding settings: the port numbers that may be forwarded.
package com.jetbrains.rdserver.portForwarding

object PortForwardingConfiguration {
  val validPortsRange: IntRange = 1..65535
}
