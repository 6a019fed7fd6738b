package com.jetbrains.thinclient.settings.timeouts

import com.intellij.openapi.util.registry.Registry
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/** A timeout read from the registry key [registryKey] (in milliseconds) each time it is used, else [default]. */
class DurationProvider(private val registryKey: String, private val default: Duration) {
  /**
   * Read anew on each call, so a registry change applies at the next use; the 5-second default is
   * 5000.
   */
  fun current(): Duration = Registry.intValue(registryKey, default.inWholeMilliseconds.toInt()).milliseconds

  companion object {
    fun staleLatencyTimeout() = DurationProvider("thinclient.latency.stale.timeout.ms", 5.seconds)
  }
}
