// Stand-in for the host platform's root manager of a project: hands out its file index.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project

class ProjectRootManager private constructor(private val project: Project) {
  val fileIndex: ProjectFileIndex get() = ProjectFileIndex.getInstance(project)

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectRootManager = ProjectRootManager(project)
  }
}
