// Stand-in for the collaboration plugin's ports forwarded for one client: it holds them and tells its listeners
// when one is added or removed, renamed or its socket changes state.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PerClientPortForwardingManager private constructor(private val session: ClientAppSession) {
  private val ports = CopyOnWriteArrayList<ForwardedPort>()
  private val listeners = CopyOnWriteArrayList<PerClientPortListener>()

  fun getPorts(): List<ForwardedPort> = ports.toList()

  fun addListener(lifetime: Lifetime, listener: PerClientPortListener) {
    listeners.add(listener)
    lifetime.onTermination { listeners.remove(listener) }
  }

  fun addPort(port: ForwardedPort) {
    ports.add(port)
    listeners.forEach { it.portAdded(session, port) }
  }

  fun removePort(port: ForwardedPort) {
    if (ports.remove(port)) listeners.forEach { it.portRemoved(session, port) }
  }

  fun rename(port: ForwardedPort, name: String?) {
    val old = port.presentation.name
    port.presentation.name = name
    listeners.forEach { it.nameChanged(session, port, old, name) }
  }

  fun setState(port: ForwardedPort, state: ServerSocketPortState) {
    if (state is ServerSocketPortState.Assigned) port.counterpartPortNumber = state.port
    listeners.forEach { it.stateChanged(session, port, state) }
  }

  companion object {
    private val managers = ConcurrentHashMap<ClientAppSession, PerClientPortForwardingManager>()

    fun getInstance(session: ClientAppSession): PerClientPortForwardingManager =
      managers.computeIfAbsent(session) { PerClientPortForwardingManager(it) }
  }
}
