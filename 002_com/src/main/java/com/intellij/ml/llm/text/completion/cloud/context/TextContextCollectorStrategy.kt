package com.intellij.ml.llm.text.completion.cloud.context

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import kotlinx.coroutines.flow.Flow

/** Where plain-text completion takes its context from: [File], the edited file alone. */
enum class TextContextCollectorStrategy(override val id: String) : ContextCollector {
  File("File");

  /**
   * Delegates to the empty collector, so no items are added beyond the edited file.
   */
  override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> = ContextCollector.EMPTY.collect(request)
}
