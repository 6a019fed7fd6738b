package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.Frame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.FrameDeserializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration

/**
 * Reports the latest frame to [monitor] once per [interval] while the scope is active.
 */
internal fun periodicStateReporter(monitor: SessionMonitor, interval: Duration): suspend CoroutineScope.() -> Unit = {
  while (isActive) {
    monitor.reportFrame(FrameDeserializer.latest<Frame>())
    delay(interval)
  }
}
