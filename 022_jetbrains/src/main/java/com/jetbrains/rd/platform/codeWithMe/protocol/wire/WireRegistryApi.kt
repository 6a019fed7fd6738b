package com.jetbrains.rd.platform.codeWithMe.protocol.wire

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.platform.codeWithMe.protocol.stats.counter.TrafficCounter
import com.jetbrains.rd.util.lifetime.Lifetime

/** Whether traffic is counted in total only or also per entity. */
enum class ConnectionMode { Simple, PerEntity }

/** The wire's traffic statistics: the total, and per entity in [ConnectionMode.PerEntity]. */
interface WireRegistryApi {
  val statistics: TrafficCounter
  var _mode: ConnectionMode
  /**
   * null when no counter exists yet; getOrCreateTracker makes one.
   */
  fun getTracker(rdId: Long): TrafficCounter?
  fun getOrCreateTracker(rdId: Long): TrafficCounter
  fun getRdIds(): Array<RdId>
  fun getLocation(rdId: Long): String?
  fun addSent(id: Long, numBytes: Long)
  fun addReceived(id: Long, numBytes: Long)
  fun register(lifetime: Lifetime, entity: IRdWireable)
}
