package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.RdSignal
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The wire between a client and a server protocol: one [Direction] a way; the bridges work on [dispatcher]. */
class RdTransportFactory(val dispatcher: CoroutineDispatcher = Dispatchers.Default) {
  /**
   * The client sends on toServer and binds toClient; the server does the reverse.
   */
  internal val toServer = Direction()
  internal val toClient = Direction()

  /**
   * One way of the wire: a written message is read by the rd signal that the receiving side bound to its protocol, and
   * fired on that protocol's scheduler; what is sent before the receiving side is bound waits until it is.
   */
  internal class Direction {
    private var receiver: RdSignal<TransportMessage>? = null
    private val waiting = ArrayList<InMemoryBuffer>()

    @Synchronized
    fun send(written: InMemoryBuffer) {
      // Before bind, messages wait in order; the lock keeps a send from slipping between the flush
      // and the assignment of receiver.
      receiver?.let { deliver(it, written) } ?: waiting.add(written)
    }

    @Synchronized
    fun bind(signal: RdSignal<TransportMessage>) {
      // Set under the same lock as the flush, so later sends go straight through, after the ones
      // that waited.
      receiver = signal
      waiting.forEach { deliver(signal, it) }
      waiting.clear()
    }

    private fun deliver(signal: RdSignal<TransportMessage>, written: InMemoryBuffer) {
      val protocol = signal.protocol!!
      // Rewinds the written buffer before it is read.
      written.position = 0
      val message = signal.valueSerializer.read(SerializationCtx(protocol.serializers), written)
      // Read on the sender's thread, but fired on the receiving protocol's scheduler.
      protocol.scheduler.queue { signal.fire(message) }
    }
  }
}
