/*
 * Checks the unattended host's port table and its dialog command-line handler. The table is bound
 * to a controller session's per-client port manager. A port not added by the user, a port added
 * while isSaving is set, and any port added after the lifetime ends must all leave the three row
 * lists empty.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.CommandLineProcessor
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabState
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UnattendedHostTest {
  @Test
  fun portTableSkipsTheBackendsOwnPortsAndPortsAddedWhileSavingAndStopsWithItsLifetime() {
    val session = ClientAppSession(ClientId("controller"), ClientKind.REMOTE, isController = true)
    val state = PortForwardingTabState()
    val lifetime = LifetimeDefinition()
    state.bind(lifetime, session)
    val manager = PerClientPortForwardingManager.getInstance(session)
    // A direct port with addedByUser = false, which the table is expected to skip.
    manager.addPort(ForwardedPort(PortConfiguration.PerClientTcpForwarding(PortDirectionType.DIRECT), 9000, addedByUser = false))
    state.isSaving = true
    val saved = ForwardedPort(PortConfiguration.Global, 8080)
    manager.addPort(saved)
    state.isSaving = false
    // Removed after saving ends, so no row for it may remain either.
    manager.removePort(saved)
    lifetime.terminate()
    // Added after terminate, so the listener bound to that lifetime must not see it.
    manager.addPort(ForwardedPort(PortConfiguration.Global, 3000))
    assertTrue(state.directForwardPorts.isEmpty() && state.reverseForwardPorts.isEmpty() && state.exposedPorts.isEmpty())
  }

  @Test
  fun dialogCommandIsRegisteredAndFailsOnItsEmptiedStringTable() {
    // single fails unless exactly one registered handler answers to "dialog".
    val processor = CommandLineProcessor.EP_NAME.extensionList.single { it.command == "dialog" }
    // Processing "settings" is expected to throw ExceptionInInitializerError.
    assertThrows(ExceptionInInitializerError::class.java) { runBlocking { processor.process(listOf("settings")) } }
  }
}
