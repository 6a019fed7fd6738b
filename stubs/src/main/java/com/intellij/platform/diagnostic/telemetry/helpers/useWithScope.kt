// Stand-in for the host platform's tracing helper: runs a suspending operation inside a started span.
package com.intellij.platform.diagnostic.telemetry.helpers

import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Starts the span, runs [operation] with it, and ends it however the operation ends. */
suspend inline fun <T> SpanBuilder.useWithScope(crossinline operation: suspend CoroutineScope.(Span) -> T): T {
  val span = startSpan()
  try {
    // The span is not made current here, unlike the platform's helper, which runs the operation
    // within the span's context.
    return coroutineScope { operation(span) }
  }
  finally {
    span.end()
  }
}
