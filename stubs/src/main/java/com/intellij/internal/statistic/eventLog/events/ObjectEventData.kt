// Stand-in for the host platform's usage-statistics object value: fields with their values.
package com.intellij.internal.statistic.eventLog.events

class ObjectEventData(vararg val pairs: EventPair<*>) {
  override fun toString(): String = pairs.joinToString(prefix = "{", postfix = "}") { "${it.field.name}=${it.data}" }
}
