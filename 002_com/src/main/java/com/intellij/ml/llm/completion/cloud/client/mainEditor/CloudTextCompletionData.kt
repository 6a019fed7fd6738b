package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.nlp.langs.Language

/** The text a natural-language completion continues, and its language. */
data class CloudTextCompletionData(val string: String, val language: Language)
