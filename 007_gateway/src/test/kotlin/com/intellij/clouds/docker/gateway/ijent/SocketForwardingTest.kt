/*
 * Checks that the IDE agent in a built devcontainer forwards a Unix socket in the container to a
 * local TCP server, carrying data both ways. A shell and perl client in the container sends
 * "hello", the local server reads it and replies "answer", and both ends are checked with
 * 20-second limits.
 */
package com.intellij.clouds.docker.gateway.ijent

import com.intellij.clouds.docker.gateway.StandIns
import com.intellij.docker.ijent.DockerIjentDeployingStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket

class SocketForwardingTest {
  @Test
  fun `a connection to the socket in the container reaches the local server, and its answer comes back`() = runBlocking {
    val ijent = DockerIjentDeployingStrategy.getOrCreateIjentApi(StandIns.devcontainer().agentContainer, StandIns.server)
    val scope = CoroutineScope(Dispatchers.IO)
    // Port 0 takes a free port; the backlog of 1 is enough for the single client.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      try {
        // Only the socket path in the container is used; forwarding runs in scope.
        val (path, _) = ijent.createSocketAndForwardTo(server.localSocketAddress, scope)
        val client = async {
          // Waits until the socket file exists, then connects, sends "hello\n" and prints the
          // one-line reply.
          ijent.exec("while [ ! -S $path ]; do sleep 0.1; done; perl -MIO::Socket::UNIX -e '\$c = IO::Socket::UNIX->new(Peer => \$ARGV[0]) or die; " +
                     "print \$c \"hello\\n\"; print scalar <\$c>' $path")
        }
        val received = withTimeout(20_000) {
          scope.async {
            // withTimeout cannot interrupt a blocking accept, so the socket's own timeout makes
            // accept throw instead of hanging.
            server.soTimeout = 20_000
            server.accept().use { it.getInputStream().bufferedReader().readLine().also { _ -> it.getOutputStream().write("answer\n".toByteArray()) } }
          }.await()
        }
        assertEquals("hello", received)
        // exec yields the exit code paired with stdout, so success with the echoed reply is 0 to
        // "answer\n".
        assertEquals(0 to "answer\n", withTimeout(20_000) { client.await() })
      }
      finally {
        // Cancelling stops the forwarding started in this scope.
        scope.cancel()
      }
    }
  }
}
