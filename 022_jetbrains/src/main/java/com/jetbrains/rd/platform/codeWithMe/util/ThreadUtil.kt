package com.jetbrains.rd.platform.codeWithMe.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

object ThreadUtil {
  /** Interrupts [thread] and waits a little for it to end. */
  fun gracefullyJoinThread(thread: Thread) {
    thread.interrupt()
    // Joining itself would only wait out the timeout. Returns after a second even if the thread
    // still runs.
    if (thread != Thread.currentThread()) thread.join(1000)
  }
}

/**
 * Runs [block] until it ends; when this lifetime ends first, the job gets [softTimeout] to end by itself,
 * then [forceClose] is called with it.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Lifetime.launchAndJoinOnTerminationWithSoftCancellation(
  name: String, softTimeout: Duration, forceClose: (Job) -> Unit, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit
): Job {
  val job = GlobalScope.launch(context, block = block)
  onTermination {
    // Blocks the terminating thread for up to softTimeout. forceClose runs only when the job has
    // not ended by then.
    runBlocking { withTimeoutOrNull(softTimeout) { job.join() } ?: forceClose(job) }
  }
  return job
}
