// Stand-in for the host platform's collector of application state metrics, registered as
// `com.intellij.statistics.applicationUsagesCollector`; the statistics service asks it for its metrics.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class ApplicationUsagesCollector {
  abstract fun getGroup(): EventLogGroup

  abstract fun getMetrics(): Set<MetricEvent>
}
