// Stand-in for the host platform's promise: a result or an error that comes once, handed to the handlers added.
package org.jetbrains.concurrency

class Promise<T> {
  private var done = false
  private var result: T? = null
  private var error: Throwable? = null
  private val onResult = ArrayList<(T) -> Unit>()
  private val onFailure = ArrayList<(Throwable) -> Unit>()

  fun setResult(value: T) = settle { result = value }

  fun setError(e: Throwable) = settle { error = e }

  private fun settle(set: () -> Unit) {
    val (results, failures) = synchronized(this) {
      if (done) return
      set()
      done = true
      onResult.toList() to onFailure.toList()
    }
    error?.let { e -> failures.forEach { it(e) } } ?: @Suppress("UNCHECKED_CAST") (result as T).let { v -> results.forEach { it(v) } }
  }

  fun onSuccess(handler: (T) -> Unit): Promise<T> = apply {
    synchronized(this) { if (!done) { onResult += handler; return this } }
    @Suppress("UNCHECKED_CAST") if (error == null) handler(result as T)
  }

  fun onSuccess(handler: java.util.function.Consumer<in T>): Promise<T> = onSuccess { value: T -> handler.accept(value) }

  /** A promise of [transform] of the result. */
  fun <R> then(transform: (T) -> R): Promise<R> {
    val next = Promise<R>()
    onSuccess { next.setResult(transform(it)) }
    onError { next.setError(it) }
    return next
  }

  /** Waits up to [timeout] for the result; throws the error, or a TimeoutException when none came. */
  fun blockingGet(timeout: Int, unit: java.util.concurrent.TimeUnit): T? {
    val future = java.util.concurrent.CompletableFuture<T>()
    onSuccess { future.complete(it) }
    onError { future.completeExceptionally(it) }
    return future.get(timeout.toLong(), unit)
  }

  fun onError(handler: (Throwable) -> Unit): Promise<T> = apply {
    synchronized(this) { if (!done) { onFailure += handler; return this } }
    error?.let(handler)
  }
}
