package com.intellij.ml.inline.completion.impl.configuration

/** Which suggestions with problems (red code) may still be shown. */
enum class RedCodePolicy {
  /** Problems don't matter. */
  SHOW_ALL,
  /** Problems that can be repaired are allowed, critical ones aren't. */
  HIDE_CRITICAL,
  /** Any problem hides the suggestion. */
  HIDE_ANY,
}
