package com.intellij.lang.javascript.psi.resolve;

import org.jetbrains.annotations.NotNull;

/** Bounds how deep evaluations may nest on one thread. */
public final class JSEvaluatorComplexityTracker {
  private static final JSEvaluatorComplexityTracker DEFAULT = new JSEvaluatorComplexityTracker(100);

  private final int myMaxDepth;
  /**
   * One slot per thread: each thread counts its own depth, and the count changes in place without
   * setting the thread-local again.
   */
  private final ThreadLocal<int[]> myDepth = ThreadLocal.withInitial(() -> new int[1]);

  private JSEvaluatorComplexityTracker(int maxDepth) {
    myMaxDepth = maxDepth;
  }

  public static @NotNull JSEvaluatorComplexityTracker getDefaultInstance() {
    return DEFAULT;
  }

  /** One level deeper; false (and no level taken) past the bound. */
  boolean enter() {
    int[] depth = myDepth.get();
    if (depth[0] >= myMaxDepth) return false;
    depth[0]++;
    return true;
  }

  void exit() {
    // Call only after an enter that returned true; otherwise the depth falls below the levels
    // taken.
    myDepth.get()[0]--;
  }
}
