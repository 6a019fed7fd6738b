package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.impl.cache.MLInlineCompletionCache
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The cloud proposals of a project, by the place they were asked for. */
@Service(Service.Level.PROJECT)
class CloudCompletionCache {
  /**
   * One cache per project, kept for the project's life.
   */
  val cache: MLInlineCompletionCache = MLInlineCompletionCache()

  companion object {
    // Gives the cache itself, not the service.
    fun getInstance(project: Project): MLInlineCompletionCache = project.service<CloudCompletionCache>().cache
  }
}
