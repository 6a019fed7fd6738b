package examples

import com.intellij.platform.rpc.split.RdTransportFactory
import com.intellij.platform.rpc.split.connectClient
import com.intellij.platform.rpc.split.connectServer
import com.jetbrains.rd.framework.Protocol
import fleet.rpc.core.Transport
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** 018_split: a client and a server protocol connected in process, RPC transport messages passed each way. */
object Part018 {
  @JvmStatic
  fun main(args: Array<String>) = runBlocking {
    val factory = RdTransportFactory()
    val serverListening = CompletableDeferred<Unit>()
    launch {
      connectServer(Protocol("server"), factory) { transport ->
        serverListening.complete(Unit)
        repeat(2) {
          val request = transport.incoming.receive()
          println("server got: ${request.body}")
          transport.outgoing.send(TransportMessage(request.body.uppercase()))
        }
      }
    }
    serverListening.await()
    lateinit var kept: Transport<TransportMessage>
    connectClient(Protocol("client"), factory) { transport ->
      kept = transport
      for (text in listOf("hello", "second message")) {
        transport.outgoing.send(TransportMessage(text))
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
