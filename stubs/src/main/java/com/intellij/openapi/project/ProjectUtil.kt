// Stand-in for the host platform's project helpers.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object ProjectUtil {
  /** The project's folder. */
  @JvmStatic
  fun guessProjectDir(project: Project): VirtualFile? = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

  /** The open project whose folder holds [file], if any. */
  @JvmStatic fun guessProjectForFile(file: VirtualFile): Project? =
    ProjectManager.getInstance().openProjects.firstOrNull { project -> project.basePath?.let { Path.of(file.path).startsWith(it) } == true }
}
