// Stand-in for the host platform's computation of a cached value and the trackers it depends on.
package com.intellij.psi.util

import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  class Result<T>(val value: T, val dependencies: Array<out Any>) {
    companion object {
      @JvmStatic
      fun <T> create(value: T, vararg dependencies: Any): Result<T> = Result(value, dependencies)

      @JvmStatic
      fun <T> create(value: T, dependencies: Collection<*>): Result<T> = Result(value, dependencies.filterNotNull().toTypedArray())
    }

    /** The counts of the trackers among the dependencies, as they are now; of a file, its stamp (a PSI file's and its file's on disk). */
    internal fun stamps(): List<Long> = dependencies.map {
      // Any other dependency counts 0, so it never makes a value stale.
      when (it) {
        is ModificationTracker -> it.getModificationCount()
        is VirtualFile -> it.modificationStamp
        is PsiFile -> it.modificationStamp + it.virtualFile.modificationStamp
        else -> 0
      }
    }
  }
}
