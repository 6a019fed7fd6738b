// Stand-in for the host platform's usage-statistics group: its id and version, and the events registered in it.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair

class EventLogGroup(val id: String, val version: Int) {
  /** The recorder (event log) the group's events go to. */
  var recorder: String = "FUS"
    private set

  constructor(id: String, version: Int, recorder: String, description: String?) : this(id, version) {
    this.recorder = recorder
  }

  val events = mutableListOf<VarargEventId>()

  /** An event whose data may be any of [fields]. */
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(eventId, fields.toList()).also { events += it; it.group = this }

  fun registerVarargEvent(eventId: String, description: String?, vararg fields: EventField<*>): VarargEventId = registerVarargEvent(eventId, *fields)

  class VarargEventId(val eventId: String, val fields: List<EventField<*>>) {
    internal var group: EventLogGroup? = null

    /** Logs the event with [pairs] as its data to the logger of its group's recorder; with no such logger it goes nowhere. */
    fun log(project: com.intellij.openapi.project.Project?, pairs: List<EventPair<*>>) {
      require(pairs.all { it.field in fields }) { "Field not registered for $eventId" }
      val group = group ?: return
      StatisticsEventLoggerProvider.EP_NAME.extensionList.firstOrNull { it.recorderId == group.recorder }
        ?.logged?.add(StatisticsEventLoggerProvider.LoggedEvent(group.id, eventId, pairs.associate { it.field.name to it.data }))
    }

    fun log(vararg pairs: EventPair<*>) = log(null, pairs.toList())

    /** The state metric of this event with [pairs] as its data; a pair of an unregistered field is an error. */
    fun metric(vararg pairs: EventPair<*>): MetricEvent {
      require(pairs.all { it.field in fields }) { "Field not registered for $eventId" }
      return MetricEvent(eventId, pairs.associate { it.field.name to it.data })
    }
  }
}
