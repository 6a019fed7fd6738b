package com.jetbrains.rd.platform.codeWithMe.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration

/**
 * Refreshes [monitor] once per [interval] while the scope is active.
 */
internal fun periodicRefresher(monitor: SessionMonitor, interval: Duration): suspend CoroutineScope.() -> Unit =
{
  while (isActive) {
    monitor.refresh()
    delay(interval)
  }
}
