// Stand-in for the host platform's path macros of a project: $PROJECT_DIR$ and $USER_HOME$ in stored paths.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

class PathMacroManager(private val project: Project) {
  /**
   * Only these two macros expand here; the platform expands more, such as $MODULE_DIR$.
   */
  fun expandPath(path: String?): String? =
    path?.replace("\$PROJECT_DIR\$", project.basePath.orEmpty())?.replace("\$USER_HOME\$", System.getProperty("user.home"))

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PathMacroManager = PathMacroManager(project)
  }
}
