// Stand-in for the host platform's usage-statistics field holding a list of objects of the given fields.
package com.intellij.internal.statistic.eventLog.events

class ObjectListEventField(name: String, vararg val fields: EventField<*>) : EventField<List<ObjectEventData>>(name)
