/*
 * Offers completion results drawn from the images of the local daemon as a flow; the lookup itself
 * is left to collectLocalSearchResults.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Search results from the images of the local daemon.
 */
class DockerLocalImageSearchResultProvider {
  /**
   * The flow is cold: nothing is searched until it is collected, and each collection searches
   * again.
   */
  fun search(prefix: String): Flow<Result<List<DockerSearch.LookupElement>>> = flow { collectLocalSearchResults(prefix) }

  companion object {
    internal val logger = Logger.getInstance(DockerLocalImageSearchResultProvider::class.java)
  }
}
