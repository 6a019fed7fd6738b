// Stand-in for the host platform's opener of a folder as a project: a folder without .idea opens as a new project.
package com.intellij.platform

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

object PlatformProjectOpenProcessor {
  fun configureToOpenDotIdeaOrCreateNewIfNotExists(options: OpenProjectTask, projectDir: Path, projectToClose: Project?) {
    options.isNewProject = !Files.isDirectory(projectDir.resolve(".idea"))
  }
}
