package com.intellij.ml.llm.completion.cloud.kit

/** [block] of the string, unless it is blank. */
internal inline fun <R> String.letNotBlank(block: (String) -> R): R? = if (isNotBlank()) block(this) else null
