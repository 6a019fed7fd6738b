package com.intellij.docker.view

import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

private val LOG = Logger.getInstance("#com.intellij.docker.view.deleteElementAction")

/**
 * Deletes each selected runtime; a failure is logged and the others are still deleted.
 */
internal suspend fun deleteElementAction(project: Project, runtimes: List<DockerRuntime>?, dataContext: DataContext) {
  // Null deletes nothing. Runtimes are deleted one at a time, and a failure is logged before the
  // next runs.
  runtimes.orEmpty().forEach { runtime ->
    safeCatching { runtime.delete() }.onFailure { LOG.warn("Cannot delete ${runtime.name}", it) }
  }
}
