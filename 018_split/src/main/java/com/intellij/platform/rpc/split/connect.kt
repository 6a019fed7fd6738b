/*
 * Opens one side of a message transport over an rd protocol and runs a caller's block with it. The
 * client and server entry points differ only in their protocol wrapper and in swapping the
 * factory's two directions, so each side's outbound is the other's inbound. The shared routine
 * connects a bridge and two unlimited channels. Received messages are fed in, and queued ones are
 * drained out on the factory's dispatcher. The block runs only once the bridge listens, and
 * teardown follows a fixed order.
 */
package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import fleet.rpc.core.Transport
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Runs [body] with a transport over the client [protocol]; it talks to the server connected through [transportFactory]. */
suspend fun connectClient(protocol: Protocol, transportFactory: RdTransportFactory, body: suspend CoroutineScope.(Transport<TransportMessage>) -> Unit) =
  connect(ClientProtocolLambda(protocol)::invoke, transportFactory, transportFactory.toServer, transportFactory.toClient, body)

/** Runs [body] with a transport over the server [protocol]; it talks to the client connected through [transportFactory]. */
suspend fun connectServer(protocol: Protocol, transportFactory: RdTransportFactory, body: suspend CoroutineScope.(Transport<TransportMessage>) -> Unit) =
  connect(ServerProtocolLambda(protocol)::invoke, transportFactory, transportFactory.toClient, transportFactory.toServer, body)

private suspend fun connect(
  protocol: suspend () -> IProtocol,
  transportFactory: RdTransportFactory,
  outbound: RdTransportFactory.Direction,
  inbound: RdTransportFactory.Direction,
  body: suspend CoroutineScope.(Transport<TransportMessage>) -> Unit,
) = coroutineScope {
  val lifetime = LifetimeDefinition()
  val bridge = FleetRdTransportBridge(protocol(), outbound, inbound, lifetime)
  val incoming = Channel<TransportMessage>(Channel.UNLIMITED)
  val outgoing = Channel<TransportMessage>(Channel.UNLIMITED)
  val forwarding = launch { ConnectBridgeLambda(transportFactory, bridge, incoming)() }
  val sending = launch(transportFactory.dispatcher) { for (message in outgoing) bridge.send(message) }
  try {
    // The body starts only after the bridge reports listening; an exception here or in the body
    // still runs the cleanup below.
    bridge.listening.await()
    ConnectBodyLambda(body, Transport(outgoing, incoming))(this)
  } finally {
    // Closing outgoing ends the sending loop after the queued messages. Joining it before
    // cancelling forwarding and terminating the lifetime lets the body's last sends reach the
    // bridge.
    outgoing.close()
    sending.join()
    forwarding.cancel()
    lifetime.terminate()
  }
}
