// Stand-in for the host platform's usage-statistics event field: a named value of an event, and the pair it makes with one.
package com.intellij.internal.statistic.eventLog.events

open class EventField<T>(val name: String) {
  fun with(value: T): EventPair<T> = EventPair(this, value)
}

data class EventPair<T>(val field: EventField<T>, val data: T)
