// Stand-in for the host platform's collector of counted events, registered as
// `com.intellij.statistics.counterUsagesCollector`: the host reads its group to know the events it may log.
package com.intellij.internal.statistic.service.fus.collectors

import com.intellij.internal.statistic.eventLog.EventLogGroup

abstract class CounterUsagesCollector {
  abstract fun getGroup(): EventLogGroup?
}
