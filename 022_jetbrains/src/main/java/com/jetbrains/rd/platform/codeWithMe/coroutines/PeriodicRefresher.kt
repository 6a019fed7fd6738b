package com.jetbrains.rd.platform.codeWithMe.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration

/**
 * Refreshes [extraSettings] once per [interval] while the scope is active.
 */
internal fun periodicRefresher(extraSettings: SessionMonitor, interval: Duration): suspend CoroutineScope.() -> Unit =
{
  while (isActive) {
    extraSettings.refresh()
    delay(interval)
  }
}
