/*
 * Routes incoming UDP datagrams by sender. A background thread reads each packet and gives it
 * either to the handlers registered for its exact source address or, when none match, to the
 * catch-all handlers. Each registration is tied to a Lifetime and is removed when that lifetime
 * terminates.
 */
package com.jetbrains.rd.platform.codeWithMe.network

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** A UDP socket whose incoming packets go to the handlers of their sender, or else to the handlers of the rest. */
interface IDatagramSocketWrapper {
  val localAddress: InetSocketAddress?
  fun send(data: ByteArray, address: InetSocketAddress)
  fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit)
  fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit)
}

/** [IDatagramSocketWrapper] over [socket]; a daemon thread receives until the socket is closed. */
class DatagramSocketWrapper(private val socket: DatagramSocket) : IDatagramSocketWrapper {
  /**
   * Copy-on-write lists let handlers be added or removed while the receiving thread iterates over
   * them.
   */
  private val specific = CopyOnWriteArrayList<Pair<InetSocketAddress, (ByteArray) -> Unit>>()
  private val remaining = CopyOnWriteArrayList<(InetSocketAddress, ByteArray) -> Unit>()

  init {
    thread(isDaemon = true, name = "Datagrams of ${socket.localSocketAddress}") {
      // One 64 KiB buffer, large enough for any UDP payload, is reused for every receive, so each
      // packet's bytes are copied before any handler sees them.
      val packet = DatagramPacket(ByteArray(65536), 65536)
      while (!socket.isClosed) {
        // Any IOException ends the receiving thread, including the one thrown when the socket is
        // closed.
        try { socket.receive(packet) } catch (e: java.io.IOException) { break }
        val from = packet.socketAddress as InetSocketAddress
        val data = packet.data.copyOf(packet.length)
        val handlers = specific.filter { it.first == from }
        // Handlers run one after another on this receiving thread. A sender that has a specific
        // handler never reaches the catch-all ones, and matching uses InetSocketAddress equality,
        // so both address and port must agree.
        if (handlers.isNotEmpty()) handlers.forEach { it.second(data) } else remaining.forEach { it(from, data) }
      }
    }
  }

  override val localAddress: InetSocketAddress? get() = socket.localSocketAddress as InetSocketAddress?

  override fun send(data: ByteArray, address: InetSocketAddress) = socket.send(DatagramPacket(data, data.size, address))

  override fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit) {
    val entry = address to handler
    specific.add(entry)
    lifetime.onTermination { specific.remove(entry) }
  }

  override fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit) {
    remaining.add(handler)
    lifetime.onTermination { remaining.remove(handler) }
  }
}
