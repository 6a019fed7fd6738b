package com.intellij.platform.rpc.split

import com.jetbrains.rd.util.reactive.Signal
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The rd side of the transports between a client and a server protocol: one signal a direction; the bridges work on [dispatcher]. */
class RdTransportFactory(val dispatcher: CoroutineDispatcher = Dispatchers.Default) {
  internal val toServer = Signal<TransportMessage>()
  internal val toClient = Signal<TransportMessage>()
}
