/*
 * Offers the request's recently viewed files as completion context, giving up on them when the
 * flow cannot be obtained within the timeout.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

object RecentlyViewedContextCollector: ContextCollector {
  override val maxFiles = 5

  override val id: String
    get() = "RecentlyViewedContextCollector"

  override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> =
    withTimeoutOrNull(TIMEOUT) {
      request.recentlyViewedFlow()
    } ?: emptyFlow()

  private const val MAX_FILE_SIZE = 50 * 1024 // 50KB
  internal val HISTORY_TIME_LIMIT = 30.minutes
  private const val FILES_TO_TAKE: Int = 5
  private val TIMEOUT = 50.milliseconds
}
