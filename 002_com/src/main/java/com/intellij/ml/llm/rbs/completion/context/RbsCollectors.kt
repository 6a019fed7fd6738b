package com.intellij.ml.llm.rbs.completion.context

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextCollector
import com.intellij.ml.llm.completion.cloud.context.mainEditor.ContextItem
import com.intellij.ml.llm.completion.cloud.context.mainEditor.mostAlikeRecentlyViewed
import kotlinx.coroutines.flow.Flow

/** Where RBS completion takes its context from; stored in the settings by id. */
enum class RbsCollectors(override val id: String) : ContextCollector {
  /** The open files that share most words with the edited one (intersection over union). */
  Iou("Iou");

  /**
   * The number of files is bounded by maxFiles; the ranking by shared words happens inside
   * mostAlikeRecentlyViewed.
   */
  override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> = request.mostAlikeRecentlyViewed(maxFiles)
}
