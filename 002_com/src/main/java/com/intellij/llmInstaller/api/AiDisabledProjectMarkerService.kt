package com.intellij.llmInstaller.api

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

/** A project opts out of AI by a marker file in its root folder. */
@Service
class AiDisabledProjectMarkerService {
  /**
   * Null when the project has no base path or the file is missing. Only the root folder is
   * checked.
   */
  fun findMarkerFile(project: Project): Path? =
    project.basePath?.let { Path.of(it, MARKER_FILE_NAME) }?.takeIf { Files.exists(it) }

  companion object {
    const val MARKER_FILE_NAME: String = ".noai"

    fun getInstance(): AiDisabledProjectMarkerService = service()
  }
}
