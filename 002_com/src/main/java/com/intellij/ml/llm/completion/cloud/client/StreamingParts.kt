/*
 * Models streamed completion pieces; Line is the sole variant, holding text.
 */
package com.intellij.ml.llm.completion.cloud.client

sealed interface StreamingParts {
  val content: String

  class Line(override val content: String) : StreamingParts
}
