package examples

import com.intellij.platform.rpc.split.RdTransportFactory
import com.intellij.platform.rpc.split.connectClient
import com.intellij.platform.rpc.split.connectServer
import com.jetbrains.rd.framework.Protocol
import fleet.rpc.core.Transport
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** 018_split: a client and a server protocol connected in process, RPC transport messages passed each way; the client connects first. */
object Part018 {
  @JvmStatic
  fun main(args: Array<String>) = runBlocking {
    val factory = RdTransportFactory()
    // the server connects 300 ms after the client has sent: what was sent waits for it on the wire
    launch {
      // Delays the server so that the client sends its first message before the server is there.
      delay(300)
      println("server connects")
      connectServer(Protocol("server"), factory) { transport ->
        repeat(2) {
          val request = transport.incoming.receive()
          println("server got: ${request.body}")
          transport.outgoing.send(TransportMessage(request.body.uppercase()))
        }
      }
    }
    // Kept beyond connectClient so that a send after the connection ended can be tried; the
    // ClosedSendChannelException is caught below.
    lateinit var kept: Transport<TransportMessage>
    connectClient(Protocol("client"), factory) { transport ->
      kept = transport
      for (text in listOf("hello", "second message")) {
        transport.outgoing.send(TransportMessage(text))
        println("client sent: $text")
        // receive suspends until the reply comes, so sends and replies alternate.
        println("client got: ${transport.incoming.receive().body}")
      }
    }
    try {
      kept.outgoing.send(TransportMessage("too late"))
    } catch (e: ClosedSendChannelException) {
      println("sending after the connection ended: ${e.javaClass.simpleName}")
    }
  }
}
