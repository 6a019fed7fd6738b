/*
 * Counts bytes in both directions and turns them into per-second rates. addSent and addReceived
 * only bump atomic totals and can be called from any thread. update samples those totals and
 * divides their growth since its previous call by the elapsed time.
 */
package com.jetbrains.rd.platform.codeWithMe.protocol.stats.counter

import java.util.concurrent.atomic.AtomicLong

/** Bytes sent and received in total, and per second as of the last [update]. */
class TrafficCounter {
  private val sent = AtomicLong()
  private val received = AtomicLong()
  private var lastSent = 0L
  private var lastReceived = 0L
  private var lastUpdate = System.nanoTime()

  val sentTotal: Long get() = sent.get()
  val receivedTotal: Long get() = received.get()
  @Volatile var sentPerSecond = 0L
    private set
  @Volatile var receivedPerSecond = 0L
    private set

  fun addSent(numBytes: Long) { sent.addAndGet(numBytes) }
  fun addReceived(numBytes: Long) { received.addAndGet(numBytes) }

  @Synchronized
  fun update() {
    val now = System.nanoTime()
    // For example, 1,500,000 more bytes sent over 0.5 s gives a sentPerSecond of 3,000,000. With
    // no elapsed time, the method returns and keeps the previous rates.
    val seconds = (now - lastUpdate) / 1e9
    if (seconds <= 0) return
    val s = sent.get()
    val r = received.get()
    sentPerSecond = ((s - lastSent) / seconds).toLong()
    receivedPerSecond = ((r - lastReceived) / seconds).toLong()
    lastSent = s; lastReceived = r; lastUpdate = now
  }

  override fun toString() = "sent $sentTotal B, received $receivedTotal B"
}
