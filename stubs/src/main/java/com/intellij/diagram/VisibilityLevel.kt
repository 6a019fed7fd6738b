// Stand-in for the host's diagram visibility level: a named level with its display text.
package com.intellij.diagram

import java.util.function.Supplier

class VisibilityLevel(val name: String, private val displayName: Supplier<String>) {
  val displayableName: String get() = displayName.get()

  override fun toString(): String = name

  companion object {
    /** Orders no level before another. */
    @JvmField val DUMMY_COMPARATOR: Comparator<VisibilityLevel> = Comparator { _, _ -> 0 }
  }
}
