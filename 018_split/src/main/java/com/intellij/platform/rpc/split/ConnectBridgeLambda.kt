/*
 * Captures a bridge and an incoming message channel so that a later suspending call runs
 * forwardIncoming on them. The factory only supplies the dispatcher, and invoke returns once
 * forwarding returns.
 */
package com.intellij.platform.rpc.split

import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

internal class ConnectBridgeLambda(
  private val transportFactory: RdTransportFactory,
  private val fleetTransportBridge: FleetRdTransportBridge,
  private val incoming: Channel<TransportMessage>,
) {
  suspend operator fun invoke() {
    // Runs the bridge forwarding on the factory's dispatcher
    withContext(transportFactory.dispatcher) {
      forwardIncoming(fleetTransportBridge, incoming)
    }
  }
}
