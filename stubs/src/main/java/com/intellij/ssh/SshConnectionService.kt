// Stand-in for the host platform's ssh support: the connector to the user's ssh agent (the socket SSH_AUTH_SOCK
// names) with its name, or none.
package com.intellij.ssh

import com.intellij.ssh.agent.UnixSocketAgentConnector
import com.jcraft.jsch.agentproxy.Connector
import java.nio.file.Path
import java.util.function.Supplier

class SshConnectionService private constructor() {
  val agentProxyConnectorFactory: Supplier<Pair<Connector, String>?> = Supplier {
    System.getenv("SSH_AUTH_SOCK")?.let { UnixSocketAgentConnector(Path.of(it)) }?.takeIf { it.isAvailable }?.let { it to it.name }
  }

  companion object {
    private val instance = SshConnectionService()

    @JvmStatic fun getInstance(): SshConnectionService = instance
  }
}
