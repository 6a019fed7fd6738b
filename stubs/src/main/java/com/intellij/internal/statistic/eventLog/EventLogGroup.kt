// Stand-in for the host platform's usage-statistics group: its id and version, and the events registered in it.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair

class EventLogGroup(val id: String, val version: Int) {
  val events = mutableListOf<VarargEventId>()

  /** An event whose data may be any of [fields]. */
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(eventId, fields.toList()).also { events += it }

  class VarargEventId(val eventId: String, val fields: List<EventField<*>>) {
    /** The state metric of this event with [pairs] as its data; a pair of an unregistered field is an error. */
    fun metric(vararg pairs: EventPair<*>): MetricEvent {
      require(pairs.all { it.field in fields }) { "Field not registered for $eventId" }
      return MetricEvent(eventId, pairs.associate { it.field.name to it.data })
    }
  }
}
