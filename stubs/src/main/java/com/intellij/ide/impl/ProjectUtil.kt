// Stand-in for the host platform's project opening: a project on the folder at a path, if there is one.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path

object ProjectUtil {
  /**
   * The options are ignored here, unlike the platform, which honors them.
   */
  suspend fun openOrImportAsync(file: Path, options: OpenProjectTask): Project? = ProjectManager.getInstance().loadAndOpenProject(file)
}
