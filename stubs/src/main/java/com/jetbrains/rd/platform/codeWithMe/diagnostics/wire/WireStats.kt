// Stand-in for the remote-development platform's protocol traffic statistics, per entity when asked for that detail.
package com.jetbrains.rd.platform.codeWithMe.diagnostics.wire

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.platform.codeWithMe.diagnostics.statistics.entity.EntityStatistics
import java.util.concurrent.ConcurrentHashMap

class WireStats(private val level: WireStatsLevel) {
  private val entities = ConcurrentHashMap<RdId, EntityStatistics>()

  fun detailLevel(): WireStatsLevel = level

  fun statisticsFor(id: RdId): EntityStatistics = entities.computeIfAbsent(id) { EntityStatistics() }
}
