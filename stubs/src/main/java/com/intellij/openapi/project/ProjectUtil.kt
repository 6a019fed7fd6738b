// Stand-in for the host platform's project helpers.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object ProjectUtil {
  /** The open project whose folder holds [file], if any. */
  @JvmStatic fun guessProjectForFile(file: VirtualFile): Project? =
    ProjectManager.getInstance().openProjects.firstOrNull { project -> project.basePath?.let { Path.of(file.path).startsWith(it) } == true }
}
