// Stand-in for the host platform's standard usage-statistics fields and field makers.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.lang.Language as Lang

object EventFields {
  @JvmField val Language: EventField<Lang?> = EventField("lang")
  @JvmField val Enabled: EventField<Boolean> = EventField("enabled")

  @JvmStatic fun Boolean(name: String): EventField<Boolean> = EventField(name)

  @JvmStatic fun Int(name: String): IntEventField = IntEventField(name)

  /** An id made anonymous before it leaves. */
  @JvmField val AnonymizedId: EventField<String?> = EventField("anonymous_id")
  @JvmField val DurationMs: EventField<Long> = EventField("duration_ms")

  inline fun <reified T : Enum<*>> Enum(name: String): EventField<T> = EventField(name)
}
