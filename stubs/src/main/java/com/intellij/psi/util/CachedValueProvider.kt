// Stand-in for the host platform's computation of a cached value and the trackers it depends on.
package com.intellij.psi.util

import com.intellij.openapi.util.ModificationTracker

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  class Result<T>(val value: T, val dependencies: Array<out Any>) {
    companion object {
      @JvmStatic
      fun <T> create(value: T, vararg dependencies: Any): Result<T> = Result(value, dependencies)
    }

    /** The counts of the trackers among the dependencies, as they are now. */
    internal fun stamps(): List<Long> = dependencies.map { (it as? ModificationTracker)?.getModificationCount() ?: 0 }
  }
}
