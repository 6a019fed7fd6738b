/*
 * Drives a client and a server over one shared factory, each run under a ten-second timeout. The
 * first test starts the server and lets the client connect only once the server's block runs, then
 * passes ping one way and pong back. The second has the client send before any server exists and
 * checks that the server still receives the ping and answers it.
 */
package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.Protocol
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ConnectTest {
  @Test
  fun clientAndServerPassOneMessageEachWay() = runBlocking {
    val factory = RdTransportFactory()
    val serverListening = CompletableDeferred<Unit>()
    // Written inside the server's block and read after withTimeout returns, which happens only
    // once the launched server coroutine has finished, because withTimeout waits for its children.
    var atServer: TransportMessage? = null
    var atClient: TransportMessage? = null
    withTimeout(10_000) {
      launch {
        connectServer(Protocol("server"), factory) { transport ->
          serverListening.complete(Unit)
          atServer = transport.incoming.receive()
          transport.outgoing.send(TransportMessage("pong"))
        }
      }
      serverListening.await()
      connectClient(Protocol("client"), factory) { transport ->
        transport.outgoing.send(TransportMessage("ping"))
        atClient = transport.incoming.receive()
      }
    }
    assertEquals(TransportMessage("ping"), atServer)
    assertEquals(TransportMessage("pong"), atClient)
  }

  @Test
  fun whatTheClientSendsBeforeTheServerConnectsWaitsForIt() = runBlocking {
    val factory = RdTransportFactory()
    val sent = CompletableDeferred<Unit>()
    var atClient: TransportMessage? = null
    withTimeout(10_000) {
      launch {
        connectClient(Protocol("client"), factory) { transport ->
          transport.outgoing.send(TransportMessage("ping"))
          sent.complete(Unit)
          atClient = transport.incoming.receive()
        }
      }
      sent.await()
      // After the send is confirmed, the 300 ms delay leaves the ping queued with no server
      // connected, which is the case the test name describes.
      delay(300)
      connectServer(Protocol("server"), factory) { transport ->
        transport.outgoing.send(TransportMessage(transport.incoming.receive().body + " pong"))
      }
    }
    assertEquals(TransportMessage("ping pong"), atClient)
  }
}
