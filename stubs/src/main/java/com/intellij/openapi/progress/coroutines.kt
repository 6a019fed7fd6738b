// Stand-in for the host platform's bridge from blocking code to coroutines.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking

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
