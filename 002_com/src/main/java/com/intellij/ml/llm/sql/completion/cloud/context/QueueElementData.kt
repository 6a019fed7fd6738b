package com.intellij.ml.llm.sql.completion.cloud.context

/** How a queued element was reached: its name, extra priority and the level it was found at. */
data class QueueElementData(val name: String, val extraPriority: ExtraPriority, val level: Int) {
  /** Reached twice: the stronger extra priority and the nearer level. */
  fun merge(other: QueueElementData): QueueElementData =
    QueueElementData(name, maxOf(extraPriority, other.extraPriority), minOf(level, other.level))
}
