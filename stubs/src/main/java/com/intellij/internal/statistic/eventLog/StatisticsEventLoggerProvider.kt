// Stand-in for the host platform's event logger of one recorder (registered as
// `com.intellij.statistic.eventLog.eventLoggerProvider`): the events logged to it, in order, and its options.
package com.intellij.internal.statistic.eventLog

import com.intellij.openapi.extensions.ExtensionPointName
import java.util.concurrent.CopyOnWriteArrayList

open class StatisticsEventLoggerProvider(val recorderId: String) {
  open val recorderOptionsProvider: RecorderOptionsProvider? get() = null

  val logged: MutableList<LoggedEvent> = CopyOnWriteArrayList()

  data class LoggedEvent(val groupId: String, val eventId: String, val data: Map<String, Any?>)

  companion object {
    val EP_NAME: ExtensionPointName<StatisticsEventLoggerProvider> = ExtensionPointName("com.intellij.statistic.eventLog.eventLoggerProvider")
  }
}
