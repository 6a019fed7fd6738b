// Stand-in for the host platform's index of a project's files: the content is what lies under the project's folder.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ProjectFileIndex(private val project: Project) {
  fun isInContent(file: VirtualFile): Boolean = project.basePath?.let { file.path == it || file.path.startsWith("$it/") } ?: false

  /** The project's folder, for a file in the content. */
  fun getContentRootForFile(file: VirtualFile): VirtualFile? =
    project.basePath?.takeIf { isInContent(file) }?.let { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectFileIndex = ProjectFileIndex(project)
  }
}
