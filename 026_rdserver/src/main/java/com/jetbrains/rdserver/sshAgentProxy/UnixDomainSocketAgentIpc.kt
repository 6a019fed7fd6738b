package com.jetbrains.rdserver.sshAgentProxy

import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path

/** The agent as a unix-domain socket at the path [key], as `SSH_AUTH_SOCK` names it. */
class UnixDomainSocketAgentIpc(override val key: String) : SshAgentIpc {
  private var server: ServerSocketChannel? = null
  override val isOpen: Boolean get() = server?.isOpen == true
  override var requesterProcessInfo: String? = null
    private set

  override fun open() {
    // Binding fails if a file already exists at the path, so the key needs a fresh path or a prior
    // cleanup.
    server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).apply { bind(UnixDomainSocketAddress.of(key)) }
  }

  override fun accept(): SshAgentIpc.Streams {
    // Fails if open was not called first; blocks until a client connects.
    val channel = server!!.accept()
    // Overwritten on each accept, so it describes only the latest connection.
    requesterProcessInfo = channel.remoteAddress?.toString()
    return SshAgentIpc.Streams(Channels.newInputStream(channel), Channels.newOutputStream(channel), channel)
  }

  override fun close() {
    server?.close()
  }

  override fun cleanup() {
    // The socket file stays at the path after close; a later open at the same key needs it gone.
    Files.deleteIfExists(Path.of(key))
  }
}

open class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))
  /**
   * A new directory on each call, so the socket path does not exist yet when open binds it.
   */
  override fun generateKey(): String = Files.createTempDirectory("ssh-agent").resolve("agent.sock").toString()
  override fun create(key: String): SshAgentIpc = UnixDomainSocketAgentIpc(key)
}

/** Windows 10 and later take unix-domain sockets too; the JDK opens no named pipes, so the agent is such a socket. */
class WindowsNamedPipeSshAgentIpcFactory : UnixDomainSocketAgentIpcFactory()
