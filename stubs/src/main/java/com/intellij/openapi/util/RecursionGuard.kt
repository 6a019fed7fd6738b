// Stand-in for the host platform's recursion guard: a computation for a key already being computed on this thread
// yields null instead of reentering.
package com.intellij.openapi.util

class RecursionGuard<T>(val id: String) {
  private val active = ThreadLocal.withInitial { LinkedHashSet<T>() }

  fun <R> doPreventingRecursion(key: T, memoize: Boolean, computation: Computable<R>): R? {
    if (!active.get().add(key)) return null
    try {
      return computation.compute()
    }
    finally {
      active.get().remove(key)
    }
  }

  /** The keys being computed on this thread, outermost first. */
  fun currentStack(): List<T> = active.get().toList()

  /** Results computed under [key] aren't to be remembered; this guard remembers none. */
  fun prohibitResultCaching(key: T) {}
}
