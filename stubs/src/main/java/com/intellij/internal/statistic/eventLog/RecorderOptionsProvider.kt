// Stand-in for the host platform's options of an event-log recorder, as its server configures them.
package com.intellij.internal.statistic.eventLog

class RecorderOptionsProvider(private val options: Map<String, String>) {
  fun getIntOption(name: String): Int? = options[name]?.toIntOrNull()
}
