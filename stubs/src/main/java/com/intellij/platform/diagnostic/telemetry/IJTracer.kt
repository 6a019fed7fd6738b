// Stand-in for the host platform's tracer: builds OpenTelemetry spans.
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.trace.SpanBuilder

fun interface IJTracer {
  fun spanBuilder(spanName: String): SpanBuilder
}
