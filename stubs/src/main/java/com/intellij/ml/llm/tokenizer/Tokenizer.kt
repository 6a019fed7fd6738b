// Stand-in for the AI plugin's tokenizer of a model: how many tokens a text takes.
package com.intellij.ml.llm.tokenizer

interface Tokenizer {
  fun countTokens(text: String): Int
}
