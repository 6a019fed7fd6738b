package com.intellij.ml.llm.sql.completion.cloud

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.context.mainEditor.mostAlikeRecentlyViewed
import kotlinx.coroutines.flow.Flow

/** Where SQL completion takes its context from; stored in the settings by name. */
enum class SqlCollectors : ContextCollector {
  /** The open files that share most words with the edited one. */
  SchemaAndIou;

  /**
   * The enum name is the stored id, so renaming the entry loses any saved choice of it.
   */
  override val id: String get() = name

  /**
   * The number of files is bounded by maxFiles.
   */
  override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> = request.mostAlikeRecentlyViewed(maxFiles)
}
