package com.intellij.ml.llm.completion.cloud.context.mainEditor

/** Counts each word, number and other symbol as one token, and a line break as one. */
class SimpleCloudCompletionTokenizer : CloudCompletionTokenizer {
  /**
   * `val x = 1` gives 4 tokens plus 1 for the break, so 5.
   */
  override fun count(line: String): Int = TOKEN.findAll(line).count() + 1

  private companion object {
    val TOKEN = Regex("""\w+|[^\w\s]""")
  }
}
