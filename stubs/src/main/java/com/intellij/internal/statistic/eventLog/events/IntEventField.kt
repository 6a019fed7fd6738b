// Stand-in for the host platform's usage-statistics field of a whole number.
package com.intellij.internal.statistic.eventLog.events

class IntEventField(name: String) : EventField<Int>(name)
