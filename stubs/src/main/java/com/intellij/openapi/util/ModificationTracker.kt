// Stand-in for the host platform's modification tracker: a count that grows with each change.
package com.intellij.openapi.util

fun interface ModificationTracker {
  fun getModificationCount(): Long
}
