// Stand-in for the reactive framework's coroutine start on a lifetime: the job is cancelled when the lifetime ends.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchIn
import kotlin.coroutines.CoroutineContext

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Lifetime.launch(context: CoroutineContext = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job =
  GlobalScope.launchIn(context, block = block).also { job -> onTermination { job.cancel() } }

/** Suspends until the source gives a value that [condition] accepts, and returns it. */
suspend fun <T> com.jetbrains.rd.util.reactive.ISource<T>.nextValue(condition: (T) -> Boolean = { true }): T {
  val lifetime = com.jetbrains.rd.util.lifetime.LifetimeDefinition()
  val result = kotlinx.coroutines.CompletableDeferred<T>()
  advise(lifetime) { if (condition(it)) result.complete(it) }
  try { return result.await() } finally { lifetime.terminate() }
}
