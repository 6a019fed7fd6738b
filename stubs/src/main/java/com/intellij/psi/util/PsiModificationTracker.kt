// Stand-in for the host platform's tracker of PSI changes: one count for the whole application.
package com.intellij.psi.util

import com.intellij.openapi.util.ModificationTracker
import java.util.concurrent.atomic.AtomicLong

object PsiModificationTracker {
  private val count = AtomicLong()

  /** A tracker that never changes: a value cached with it stays. */
  @JvmField
  val NEVER_CHANGED: ModificationTracker = ModificationTracker { 0L }

  @JvmField
  val MODIFICATION_COUNT: ModificationTracker = ModificationTracker { count.get() }

  /** The project's tracker: here the one count of the whole application. */
  @JvmStatic
  fun getInstance(project: com.intellij.openapi.project.Project): ModificationTracker = MODIFICATION_COUNT

  /** Called when any PSI changes. */
  fun incModificationCount() {
    count.incrementAndGet()
  }
}
