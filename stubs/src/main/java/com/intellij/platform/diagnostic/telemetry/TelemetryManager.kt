// Stand-in for the host platform's telemetry: tracers of the global OpenTelemetry (no-op unless one is installed).
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry

class TelemetryManager {
  fun getTracer(scope: Scope): IJTracer {
    val tracer = GlobalOpenTelemetry.getTracer(scope.name)
    return IJTracer { tracer.spanBuilder(it) }
  }

  companion object {
    private val instance = TelemetryManager()

    @JvmStatic
    fun getInstance(): TelemetryManager = instance
  }
}
