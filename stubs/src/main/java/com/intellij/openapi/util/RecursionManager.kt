// Stand-in for the host platform's recursion manager: guards that stop a computation from reentering itself.
package com.intellij.openapi.util

object RecursionManager {
  @JvmStatic
  fun <T> createGuard(id: String): RecursionGuard<T> = RecursionGuard(id)

  private val guard = RecursionGuard<Any>("RecursionManager")

  /** [computation], or null when it is already running for [key] on this thread. */
  @JvmStatic
  fun <R> doPreventingRecursion(key: Any, memoize: Boolean, computation: Computable<R>): R? = guard.doPreventingRecursion(key, memoize, computation)
}
