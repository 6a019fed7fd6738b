package com.intellij.ml.llm.sql.completion.cloud.context

/** Extra priority of a queued element, weakest first. */
enum class ExtraPriority { NO_EXTRA_PRIORITY, DEPRIORITIZED, AT_COMPLETION_POINT }
