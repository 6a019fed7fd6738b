package com.intellij.ml.llm.completion.cloud.context.mainEditor

/** Counts the tokens a line costs in a model's context. */
interface CloudCompletionTokenizer {
  fun count(line: String): Int
}
