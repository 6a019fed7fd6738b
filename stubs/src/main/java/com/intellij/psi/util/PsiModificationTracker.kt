// Stand-in for the host platform's tracker of PSI changes: one count for the whole application.
package com.intellij.psi.util

import com.intellij.openapi.util.ModificationTracker
import java.util.concurrent.atomic.AtomicLong

object PsiModificationTracker {
  private val count = AtomicLong()

  @JvmField
  val MODIFICATION_COUNT: ModificationTracker = ModificationTracker { count.get() }

  /** Called when any PSI changes. */
  fun incModificationCount() {
    count.incrementAndGet()
  }
}
