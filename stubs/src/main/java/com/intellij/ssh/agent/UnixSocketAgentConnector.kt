// Stand-in for the host platform's connection to an ssh agent over its unix-domain socket.
package com.intellij.ssh.agent

import com.jcraft.jsch.agentproxy.AgentProxyException
import com.jcraft.jsch.agentproxy.Buffer
import com.jcraft.jsch.agentproxy.Connector
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path

class UnixSocketAgentConnector(private val socket: Path) : Connector {
  override fun getName(): String = "unix-socket ssh-agent at $socket"

  override fun isAvailable(): Boolean = Files.exists(socket)

  /** Sends the request the buffer holds and puts the agent's answer in its place. */
  override fun query(buffer: Buffer) {
    try {
      SocketChannel.open(StandardProtocolFamily.UNIX).use { channel ->
        channel.connect(UnixDomainSocketAddress.of(socket))
        channel.write(ByteBuffer.wrap(buffer.buffer, 0, buffer.length))
        fun read(count: Int): ByteArray = ByteBuffer.allocate(count).also { while (it.hasRemaining()) if (channel.read(it) < 0) throw AgentProxyException("The agent closed the connection") }.array()
        val length = ByteBuffer.wrap(read(4)).int
        buffer.rewind()
        buffer.checkFreeSize(length)
        System.arraycopy(read(length), 0, buffer.buffer, 0, length)
      }
    }
    catch (e: java.io.IOException) {
      throw AgentProxyException(e.toString())
    }
  }
}
