package com.intellij.lang.javascript.service

import com.intellij.concurrency.ThreadContext
import com.intellij.platform.diagnostic.telemetry.IJTracer
import com.intellij.platform.diagnostic.telemetry.Scope
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.context.Context
import io.opentelemetry.extension.kotlin.asContextElement
import io.opentelemetry.extension.kotlin.getOpenTelemetryContext
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Supplier
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

val JS_LANG_SERVICE_TRACER: IJTracer = TelemetryManager.getInstance().getTracer(Scope("JS Language Service", null, true))

private val CREATE_SERVER_LIFECYCLE_SPAN: Boolean = "true" == System.getProperty("idea.diagnostic.opentelemetry.js-server-lifecycle-span")

/**
 * A helper function for wrapping [operation] into tracing Span using [JS_LANG_SERVICE_TRACER].
 * This function provides no support for executing traced operation asynchronously. For async operation,
 * consider [supplyAsyncAndEndServiceSpanOnComplete] or [futureWithServiceTraceSpan].
 *
 * @param name the operation name. It will be prefixed with `${AnyClass.simpleName}:`
 * @param parent the parent span to use. If null, the current span will be used.
 */
@ApiStatus.Internal
suspend inline fun <T> Any.withScopedServiceTraceSpan(name: String, parent: Span? = null, crossinline operation: suspend (Span) -> T): T {
  serviceTraceSpanBuilder(javaClass, name, parent).startSpan().let { span ->
    try {
      // The span travels in the coroutine context, so it stays current across suspensions and
      // thread switches.
      return withContext(currentCoroutineContext() + Context.current().with(span).asContextElement()) {
        operation(span)
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown without the ERROR status, so cancelled work is not reported as a
      // failure.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      span.end()
    }
  }
}

inline fun <R, T : CompletableFuture<R>?> Any.futureWithServiceTraceSpan(name: String, parent: Span? = null, operation: () -> T): T {
  serviceTraceSpanBuilder(javaClass, name, parent).startSpan().let { span ->
    try {
      return span.makeCurrent().use {
        operation().also {
          // A null future means there is nothing to wait for, so the span ends at once. Otherwise
          // it ends when the future completes, not when this scope exits.
          it?.whenComplete { _, _ -> span.end() } ?: span.end()
        }
      }
    }
    catch (t: Throwable) {
      // Reached if the operation throws before returning a future. No completion callback exists
      // yet, so the span is ended here.
      span.end()
      throw t
    }
  }
}

/**
 * Runs [supplier] asynchronously on [executor] with [actionSpan] made current,
 * and ends [actionSpan] once the resulting future completes.
 *
 * @param actionSpan the span created by one of the `serviceTraceSpanBuilder`; this function ends it.
 * @param supplier an action to be executed asynchronously.
 * @param executor an Executor to run [supplier] on.
 * @return a CompletableFuture that completes when [supplier] has completed; the span is ended on its completion.
 */
fun <T> supplyAsyncAndEndServiceSpanOnComplete(
  actionSpan: Span,
  supplier: Supplier<T>,
  executor: Executor,
): CompletableFuture<T> {
  try {
    val future = CompletableFuture.supplyAsync(
      {
        actionSpan.makeCurrent().use {
          supplier.get()
        }
      },
      executor,
    )
    future.whenComplete { _, _ ->
      actionSpan.end()
    }
    return future
  }
  catch (t: Throwable) {
    // If scheduling throws, the completion callback was never registered, so the span is ended
    // here instead.
    actionSpan.end()
    throw t
  }
}

fun createServerLifecycleSpanIfNeeded(clazz: Class<*>, name: String): Span? = if (CREATE_SERVER_LIFECYCLE_SPAN) {
  // Lifecycle spans are roots. They are created only when the system property is exactly "true".
  serviceTraceSpanBuilder(clazz, name).setNoParent().startSpan()
}
else {
  null
}

@ApiStatus.Internal
fun <T> Any.withServiceTraceSpan(name: String, parent: Span? = null, operation: () -> T): T {
  serviceTraceSpanBuilder(javaClass, name, parent).startSpan().let { span ->
    try {
      return span.makeCurrent().use {
        operation()
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown without the ERROR status, so cancelled work is not reported as a
      // failure.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      span.end()
    }
  }
}

/** The span builder for [name] under the caller's class. */
fun Any.serviceTraceSpanBuilder(name: String): SpanBuilder = serviceTraceSpanBuilder(javaClass, name)

/** Returns SpanBuilder with parent set from the span of the current thread context, if there is one */
fun serviceTraceSpanBuilder(clazz: Class<out Any>, name: String): SpanBuilder {
  // For example, "FooServiceImpl" with name "start" gives "FooService: start".
  val className = clazz.simpleName.removeSuffix("Impl")

  val builder = JS_LANG_SERVICE_TRACER.spanBuilder("$className: $name")
  // The parent comes from the thread context, not from Context.current(). With no span there, the
  // builder keeps its default parent.
  ThreadContext.currentThreadContext().getOpenTelemetryContext().let { otelContext ->
    Span.fromContextOrNull(otelContext)?.let { span ->
      builder.setParent(Context.current().with(span))
    }
  }
  return builder
}

fun serviceTraceSpanBuilder(clazz: Class<out Any>, name: String, parent: Span?): SpanBuilder =
  serviceTraceSpanBuilder(clazz, name).let {
    // An explicit parent overrides the parent taken from the thread context.
    if (parent == null) it else it.setParent(Context.current().with(parent))
  }

/** [withServiceTraceSpan] for the class of [owner]. */
@ApiStatus.Internal
@JvmName("withOwnerServiceTraceSpan")
fun <T> withServiceTraceSpan(owner: Any, name: String, parent: Span?, operation: () -> T): T = owner.withServiceTraceSpan(name, parent, operation)

/** [futureWithServiceTraceSpan] for the class of [owner]. */
@JvmName("futureWithOwnerServiceTraceSpan")
inline fun <R> futureWithServiceTraceSpan(owner: Any, name: String, parent: Span?, operation: () -> CompletableFuture<R>?): CompletableFuture<R>? =
  owner.futureWithServiceTraceSpan(name, parent, operation)

/** [withScopedServiceTraceSpan] for the class of [owner]. */
@ApiStatus.Internal
@JvmName("withOwnerScopedServiceTraceSpan")
suspend inline fun <T> withScopedServiceTraceSpan(owner: Any, name: String, crossinline operation: suspend (Span) -> T): T =
  owner.withScopedServiceTraceSpan(name, null, operation)

suspend fun <T> withScopedParentTraceSpan(parent: Span, operation: suspend () -> T): T =
  withContext(currentCoroutineContext() + Context.current().with(parent).asContextElement()) {
    operation()
  }
