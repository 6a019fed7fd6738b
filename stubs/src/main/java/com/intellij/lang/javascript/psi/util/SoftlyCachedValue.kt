// Stand-in for the JavaScript plugin's cached value: held softly, and valid while its tracker has not changed.
package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.util.ModificationTracker
import java.lang.ref.SoftReference

class SoftlyCachedValue<T>(value: T, private val tracker: ModificationTracker) {
  private val reference = SoftReference(value)
  private val stamp = tracker.modificationCount

  /** The value, unless the tracker changed since it was stored or memory pressure cleared it. */
  fun getUpToDateOrNull(): T? = if (tracker.modificationCount == stamp) reference.get() else null
}
