// Stand-in for the host platform's progress manager: the cancellation check of blocking code.
package com.intellij.openapi.progress

object ProgressManager {
  /** Throws [ProcessCanceledException] when the current thread was interrupted. */
  @JvmStatic
  fun checkCanceled() {
    if (Thread.currentThread().isInterrupted) throw ProcessCanceledException()
  }
}
