package com.intellij.ml.inline.completion.features.correctness

/** A kind of problem message of a language, told by the pattern its messages match; a kind with no pattern matches none. */
interface MessageEnum {
  /**
   * The pattern is compiled again on every read of regex; null means no message matches.
   */
  val regexPattern: String?

  val regex: Regex? get() = regexPattern?.toRegex()
}
