// Stand-in for the host platform's thread context: what a task carries from the thread that made it to the one that
// runs it (here the client id).
package com.intellij.concurrency

import com.intellij.codeWithMe.ClientId
import java.util.function.Function
import java.util.function.Supplier

object ThreadContext {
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
