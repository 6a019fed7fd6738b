package com.intellij.ml.inline.completion.impl.inline

/** Whether a multi-line proposal may be asked for at the caret, and why. */
enum class MultiLineApplicabilityResult(val isApplicable: Boolean) {
  /**
   * ENFORCED and SUITABLE allow multiple lines; the other two refuse them.
   */
  ENFORCED(true),
  SUITABLE(true),
  NOT_SUITABLE(false),
  DISABLED_BY_LANGUAGE_SUPPORTER(false),
}
