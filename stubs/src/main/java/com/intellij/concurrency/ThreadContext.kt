// Stand-in for the host platform's coroutine context of the current thread: the context a blocking call runs in.
package com.intellij.concurrency

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ThreadContext {
  internal val context = ThreadLocal<CoroutineContext?>()

  @JvmStatic
  fun currentThreadContext(): CoroutineContext = context.get() ?: EmptyCoroutineContext
}

fun currentThreadContext(): CoroutineContext = ThreadContext.currentThreadContext()

/** Runs [action] with [context] as the thread's context. */
fun <T> withThreadContext(context: CoroutineContext, action: () -> T): T {
  val saved = ThreadContext.context.get()
  ThreadContext.context.set(context)
  try {
    return action()
  }
  finally {
    ThreadContext.context.set(saved)
  }
}
