// Stand-in for the host platform's promise utilities: the error report that leaves cancellations out.
package org.jetbrains.concurrency

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import java.util.concurrent.CancellationException

object Promises {
  @JvmStatic
  fun <T> resolvedPromise(value: T): Promise<T> = Promise<T>().apply { setResult(value) }

  @JvmStatic
  fun <T> cancelledPromise(): Promise<T> = Promise<T>().apply { setError(CancellationException("cancelled")) }

  /** Logs [error] unless it only tells of a cancellation; true if it was logged. */
  @JvmStatic
  fun errorIfNotMessage(logger: Logger, error: Throwable): Boolean {
    if (error is CancellationException || error is ProcessCanceledException) return false
    logger.error(error)
    return true
  }
}

/** Logs [error] unless it only tells of a cancellation. */
fun Logger.errorIfNotMessage(error: Throwable): Boolean = Promises.errorIfNotMessage(this, error)
