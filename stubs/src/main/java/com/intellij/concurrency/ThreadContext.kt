// Stand-in for the host platform's thread context: the coroutine context a blocking call runs in, and what a task
// carries from the thread that made it to the one that runs it (here the client id).
package com.intellij.concurrency

import com.intellij.codeWithMe.ClientId
import java.util.function.Function
import java.util.function.Supplier
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ThreadContext {
  internal val context = ThreadLocal<CoroutineContext?>()

  @JvmStatic
  fun currentThreadContext(): CoroutineContext = context.get() ?: EmptyCoroutineContext

  @JvmStatic fun <T> captureThreadContext(supplier: Supplier<T>): Supplier<T> {
    val clientId = ClientId.current
    return Supplier { ClientId.withClientId(clientId) { supplier.get() } }
  }

  @JvmStatic fun <T, R> captureThreadContext(function: Function<T, R>): Function<T, R> {
    val clientId = ClientId.current
    return Function { t -> ClientId.withClientId(clientId) { function.apply(t) } }
  }

  @JvmStatic fun captureThreadContext(runnable: Runnable): Runnable {
    val clientId = ClientId.current
    return Runnable { ClientId.withClientId(clientId) { runnable.run() } }
  }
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
