// Stand-in for the host platform's cancellation helpers: a section that a cancel does not interrupt.
package com.intellij.openapi.progress

import com.intellij.openapi.application.AccessToken

object Cancellation {
  private val nonCancelable = ThreadLocal.withInitial { 0 }

  /** Whether the current thread is inside a non-cancelable section. */
  @JvmStatic fun isInNonCancelableSection(): Boolean = nonCancelable.get() > 0

  /** Opens a non-cancelable section on this thread until the token is closed. */
  @JvmStatic fun withNonCancelableSection(): AccessToken {
    nonCancelable.set(nonCancelable.get() + 1)
    return object : AccessToken() {
      override fun close() = nonCancelable.set(nonCancelable.get() - 1)
    }
  }
}
