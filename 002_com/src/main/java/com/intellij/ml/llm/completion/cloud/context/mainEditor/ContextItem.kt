package com.intellij.ml.llm.completion.cloud.context.mainEditor

/** A piece of context from another file: where it came from ([origin], [name]), its file and its text. */
data class ContextItem(
  val origin: String,
  val name: String,
  val filepath: String,
  val content: String,
)
