/*
 * Checks the forwarded-port filters over four ports: a global 8080 to 18080, a per-client direct
 * 9000 with 8080 not added by the user, a per-client reversed 8080 with 9000, and a URL exposure
 * on 8080. It also checks the current OS's process-info lookup against the test's own process and
 * a pid that cannot exist.
 */
package com.jetbrains.rdserver

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.portForwarding.utils.ProcessInfoUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class PortForwardingTest {
  private val global = ForwardedPort(PortConfiguration.Global, 8080, 18080)
  private val direct = ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.DIRECT), 9000, 8080, addedByUser = false)
  private val reversed = ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.REVERSED), 8080, 9000)
  private val exposed = ForwardedPort(PortConfiguration.UrlExposure("https://example.test"), 8080)
  private val ports = listOf(global, direct, reversed, exposed)

  @Test
  fun filtersPickPortsBySideAndNumberAndLeaveExposedOnesOut() {
    // On 8080 the backend filter keeps only the global port. The reversed port also targets 8080
    // but is matched by the frontend filter instead, and the exposure is matched by neither.
    assertEquals(listOf(global), ForwardedPortsFilter.filterBackendForwardedPorts(ports, 8080))
    assertEquals(listOf(reversed), ForwardedPortsFilter.filterFrontendForwardedPorts(ports, 8080))
    // Counterpart matching uses each port's second number: 8080 for the direct port, 9000 for the
    // reversed one.
    assertEquals(listOf(direct), ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, 8080))
    assertEquals(listOf(reversed), ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, 9000))
    // Only the direct port was created with addedByUser = false.
    assertEquals(listOf(direct), ports.filter(ForwardedPortUtil::isNonUserTcpPort))
  }

  @Test
  fun processInfoOfTheCurrentOsOrMissing() {
    val util = ProcessInfoUtil.getForCurrentOs()
    val self = ProcessHandle.current()
    val info = util.get(self.pid())
    assertEquals(self.pid(), info.pid)
    // The parent pid must match the one the JDK reports for this process.
    assertEquals(self.parent().get().pid(), info.parentPid)
    // Pid -1 gives back the shared missing-info object itself (assertSame), not a new empty one.
    assertSame(ProcessInfoUtil.missingProcessInfo, util.get(-1))
  }
}
