// Stand-in for the collaboration plugin's outcomes of forwarding a port that are errors.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

sealed class PortForwardingResult {
  data class PortOutOfValidRange(val port: Int, val validRange: IntRange) : PortForwardingResult()
  data class PortAlreadyForwarded(val port: Int) : PortForwardingResult()
  data class CyclicForwardingError(val port: Int) : PortForwardingResult()
}
