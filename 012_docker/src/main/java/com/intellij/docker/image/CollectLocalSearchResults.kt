/*
 * Searches local images for the prefix and emits the outcome into the flow as one Result.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.util.safeCatching
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Result<List<DockerSearch.LookupElement>>>.collectLocalSearchResults(prefix: String) {
  val result = safeCatching { searchLocalImages(prefix = prefix) }

  // Failures are logged, then still emitted.
  result.exceptionOrNull()?.let { DockerLocalImageSearchResultProvider.logger.warn(it) }

  emit(result)
}
