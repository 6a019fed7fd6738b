package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions

import com.intellij.ml.inline.completion.impl.diagnostic.PluginCacheType
import java.time.Instant

/** What a row of the log tabs is about: a completion request or a next-edit request. */
enum class DiagnosticItemType { COMPLETION, NEXT_EDIT }

/** A row of the log tabs: one request, its state and what it came to. */
data class MLCompletionLogItem(
  val id: Long,
  val state: State,
  val type: DiagnosticItemType,
  val name: String? = null,
  val invokedTimestamp: Instant? = null,
  val resultsTimestamp: Instant? = null,
  val pluginCacheType: PluginCacheType? = null,
  val results: Results = Results(0, 0),
) {
  /**
   * IN_PROGRESS lasts until the request succeeds or fails. The renderer paints FAILED rows red.
   * Results stay (0, 0) until counts are known.
   */
  enum class State { IN_PROGRESS, SUCCEEDED, FAILED }

  /** How many proposals the model gave, and how many were shown. */
  data class Results(val proposals: Int, val results: Int)
}
