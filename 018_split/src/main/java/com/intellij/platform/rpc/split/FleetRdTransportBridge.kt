package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.ISource
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel

/** Joins a transport to a protocol: what the transport sends goes out on [outbound], what comes in on [inbound] is handed on. */
internal class FleetRdTransportBridge(
  val protocol: IProtocol,
  private val outbound: ISignal<TransportMessage>,
  private val inbound: ISource<TransportMessage>,
  private val lifetime: Lifetime,
) {
  fun send(message: TransportMessage) = outbound.fire(message)

  /** Completed once incoming messages are handed on. */
  val listening = CompletableDeferred<Unit>()

  fun adviseIncoming(handler: (TransportMessage) -> Unit) {
    inbound.advise(lifetime, handler)
    listening.complete(Unit)
  }
}

/** Hands every message that comes in over [bridge] to [incoming], until cancelled. */
internal suspend fun forwardIncoming(bridge: FleetRdTransportBridge, incoming: Channel<TransportMessage>) {
  bridge.adviseIncoming { incoming.trySend(it) }
  awaitCancellation()
}
