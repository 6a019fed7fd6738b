// Stand-in for the AI plugin's ids of its prompts.
package com.intellij.ml.llm.core

const val COMPLETION_INLINE_PROMPT_ID: String = "ij.completion.inline"
