/*
 * Builds a coroutine block that waits on the monitor's connection value through nextValue and
 * returns the first ActivityCounter that the predicate below accepts.
 */
package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.jetbrains.rd.platform.codeWithMe.events.ActivityCounter
import com.jetbrains.rd.platform.codeWithMe.events.ActivityStates
import com.jetbrains.rd.util.threading.coroutines.nextValue
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until the connected value is anything other than [ActivityStates.DisconnectedState].
 */
internal fun connectedValueCollector(monitor: SessionMonitor): suspend CoroutineScope.() -> ActivityCounter =
  { monitor.connection.connected.nextValue(::isNotSentinel) }

/**
 * Accepts every state except DisconnectedState; != compares with equals, not identity.
 */
private fun isNotSentinel(b: ActivityCounter): Boolean {
  return b != ActivityStates.DisconnectedState
}
