// Stand-in for the host platform's lazy value computed by a coroutine on first request.
package com.intellij.util

interface SuspendingLazy<out T> {
  fun isInitialized(): Boolean
  /** The computed value; throws if it failed or isn't computed yet. */
  fun getInitialized(): T
  suspend fun getValue(): T
}
