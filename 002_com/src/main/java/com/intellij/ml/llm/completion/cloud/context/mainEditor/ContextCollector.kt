package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** Collects context from other files for a request, by a strategy named [id]. */
interface ContextCollector {
  val id: String
  /**
   * A collector takes five files unless it overrides this.
   */
  val maxFiles: Int get() = 5

  suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem>

  companion object {
    /** Collects nothing: the request's own file is all the context. */
    val EMPTY: ContextCollector = object : ContextCollector {
      override val id: String = "Empty"
      // Yields no items, so the request's own file is all there is.
      override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> = emptyFlow()
    }
  }
}
