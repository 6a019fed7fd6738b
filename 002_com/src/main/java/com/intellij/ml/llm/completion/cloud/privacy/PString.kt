package com.intellij.ml.llm.completion.cloud.privacy

import com.intellij.fullLine.api.PStringEx

/** A text that passed the privacy checks and may be sent to the cloud. */
data class PString(val value: String) : PStringEx {
  override val string: String get() = value

  /**
   * Prints the raw text, so a logged PString shows its whole value.
   */
  override fun toString(): String = value

  companion object {
    val EMPTY: PString = PString("")
  }
}
