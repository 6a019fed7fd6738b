package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel

/**
 * Joins a transport to a protocol: what the transport sends is written with the protocol's serializers and goes out on
 * [outbound]; what comes in on [inbound] reaches an rd signal bound to [protocol] and is handed on from there.
 */
internal class FleetRdTransportBridge(
  val protocol: IProtocol,
  private val outbound: RdTransportFactory.Direction,
  private val inbound: RdTransportFactory.Direction,
  private val lifetime: Lifetime,
) {
  /**
   * The protocol has to be set before inbound.bind: delivery reads it with `!!` and uses its
   * serializers and scheduler.
   */
  private val received = RdSignal(TransportMessageSerializer).also { it.protocol = protocol }

  fun send(message: TransportMessage) =
    outbound.send(InMemoryBuffer().also { TransportMessageSerializer.write(SerializationCtx(protocol.serializers), it, message) })

  /** Completed once incoming messages are handed on. */
  val listening = CompletableDeferred<Unit>()

  /**
   * The handler comes first, then bind, which flushes messages sent earlier; listening completes
   * only after both, so connect's body starts only once replies can be received.
   */
  fun adviseIncoming(handler: (TransportMessage) -> Unit) {
    received.advise(lifetime, handler)
    inbound.bind(received)
    listening.complete(Unit)
  }
}

/** A transport message on the wire: its body. */
private object TransportMessageSerializer : ISerializer<TransportMessage> {
  /**
   * Only the body crosses the wire, as one string; read and write have to stay symmetric.
   */
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = TransportMessage(buffer.readString())
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TransportMessage) = buffer.writeString(value.body)
}

/** Hands every message that comes in over [bridge] to [incoming], until cancelled. */
internal suspend fun forwardIncoming(bridge: FleetRdTransportBridge, incoming: Channel<TransportMessage>) {
  // With connect's unlimited channel trySend does not fail while the channel is open; its result
  // is ignored.
  bridge.adviseIncoming { incoming.trySend(it) }
  // Suspends until cancelled; the handler itself is removed only when the bridge's lifetime
  // terminates.
  awaitCancellation()
}
