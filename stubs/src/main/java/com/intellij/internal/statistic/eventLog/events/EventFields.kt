// Stand-in for the host platform's standard usage-statistics fields and field makers.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.lang.Language as Lang

object EventFields {
  @JvmField val Language: EventField<Lang?> = EventField("lang")
  @JvmField val Enabled: EventField<Boolean> = EventField("enabled")

  @JvmStatic fun Boolean(name: String): EventField<Boolean> = EventField(name)

  inline fun <reified T : Enum<*>> Enum(name: String): EventField<T> = EventField(name)
}
