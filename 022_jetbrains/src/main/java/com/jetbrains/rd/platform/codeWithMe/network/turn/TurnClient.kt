package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.ice4j.TransportAddress

/**
 * The client side of a TURN allocation: its relayed address and the channels bound to peers, with the times they
 * were last refreshed. An allocation or a channel needs a refresh once half of [refreshPeriodMillis] has passed.
 */
class TurnClient(private val refreshPeriodMillis: Long) {
  companion object {
    val logger: Logger = Logger.getInstance(TurnClient::class.java)
  }

  val isKeepAliveThreadRunning = AtomicBoolean()
  val socket = Socket()
  @Volatile var activeAllocationOrNull: Allocation? = null

  inner class Allocation(val relayedAddress: InetSocketAddress, val lifetime: Lifetime) {
    @Volatile var refreshedAt = System.currentTimeMillis()
    /**
     * With a period of 600,000 ms, a refresh is due after 300,000 ms.
     */
    val isRefreshRequired: Boolean get() = System.currentTimeMillis() - refreshedAt > refreshPeriodMillis / 2
  }

  inner class PeerChannel(val channelNumber: Int, val peerAddress: InetSocketAddress) {
    @Volatile var boundAt = System.currentTimeMillis()
    val isRefreshRequired: Boolean get() = System.currentTimeMillis() - boundAt > refreshPeriodMillis / 2
  }

  inner class Socket {
    val peersByChannel = ConcurrentHashMap<Int, PeerChannel>()
  }

  fun refreshAllocation() {
    // Throws TurnError when no allocation is active.
    val allocation = activeAllocationOrNull ?: throw TurnError("No allocation to refresh")
    allocation.refreshedAt = System.currentTimeMillis()
  }

  fun channelBind(channelNumber: Int, peer: TransportAddress) {
    // An existing channel number keeps its first peer; binding again only renews boundAt. ice4j's
    // TransportAddress is an InetSocketAddress.
    socket.peersByChannel.getOrPut(channelNumber) { PeerChannel(channelNumber, peer) }.boundAt = System.currentTimeMillis()
  }
}

/** A TURN request failed. */
class TurnError(message: String) : Exception(message)
