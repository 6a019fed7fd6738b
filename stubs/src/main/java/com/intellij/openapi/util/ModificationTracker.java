// Stand-in for the host platform's modification tracker: a count that grows with each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
  /** A tracker of something that never changes. */
  ModificationTracker NEVER_CHANGED = () -> 0;

  long getModificationCount();
}
