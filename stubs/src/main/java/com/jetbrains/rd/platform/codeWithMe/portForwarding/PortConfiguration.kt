// Stand-in for the collaboration plugin's kinds of port forwarding: a port for all clients, one per client in
// either direction, or a port exposed as a URL.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

sealed class PortConfiguration {
  object Global : PortConfiguration()
  class PerClientTcpForwarding(val direction: PortDirectionType) : PortConfiguration()
  class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

fun isGlobalForwardedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.Global

fun isPerClientDirectForwardedPort(configuration: PortConfiguration): Boolean =
  (configuration as? PortConfiguration.PerClientTcpForwarding)?.direction == PortDirectionType.DIRECT

fun isPerClientReversedForwardedPort(configuration: PortConfiguration): Boolean =
  (configuration as? PortConfiguration.PerClientTcpForwarding)?.direction == PortDirectionType.REVERSED

fun isExposedPort(configuration: PortConfiguration): Boolean = configuration is PortConfiguration.UrlExposure
