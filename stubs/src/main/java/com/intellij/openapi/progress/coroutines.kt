// Stand-in for the host platform's bridge from blocking code to coroutines.
package com.intellij.openapi.progress

import com.intellij.concurrency.currentThreadContext
import com.intellij.concurrency.withThreadContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking

/** Runs [action] blocking this thread; the thread's context (its job) is the coroutine's parent. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(currentThreadContext().minusKey(ContinuationInterceptor), action)

/** Runs blocking [action] from a coroutine, with the coroutine's context as the thread's context. */
suspend fun <T> blockingContext(action: () -> T): T = withThreadContext(coroutineContext, action)

/**
 * Neither the thread's job nor an indicator can cancel the action here, unlike the platform's
 * version.
 */
fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)

/** Throws [kotlinx.coroutines.CancellationException] if the calling coroutine was cancelled. */
suspend fun checkCanceled() = kotlinx.coroutines.currentCoroutineContext().ensureActive()

/** Runs blocking [action] from a coroutine; cancellation is checked before it starts. */
suspend fun <T> coroutineToIndicator(action: () -> T): T {
  checkCanceled()
  return action()
}

/** Runs [action] of blocking code under the progress of the caller. */
fun <T> blockingContextToIndicator(action: () -> T): T = action()
