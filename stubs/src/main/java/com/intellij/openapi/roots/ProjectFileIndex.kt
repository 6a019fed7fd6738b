// Stand-in for the host platform's index of a project's files: the content is what lies under the project's folder.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ProjectFileIndex(private val project: Project) {
  /**
   * Excluded folders count as content here, unlike in the platform's index.
   */
  fun isInContent(file: VirtualFile): Boolean = project.basePath?.let { file.path == it || file.path.startsWith("$it/") } ?: false

  /** The project's folder, for a file in the content. */
  fun getContentRootForFile(file: VirtualFile): VirtualFile? =
    project.basePath?.takeIf { isInContent(file) }?.let { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(it) }

  /**
   * honorExclusion is ignored here.
   */
  fun getContentRootForFile(file: VirtualFile, honorExclusion: Boolean): VirtualFile? = getContentRootForFile(file)

  fun getModuleForFile(file: VirtualFile, honorExclusion: Boolean): com.intellij.openapi.module.Module? =
    com.intellij.openapi.module.ModuleManager.getInstance(project).findModuleForFile(file)

  /** The stand-in knows no library roots: no file is in one. */
  fun isInLibrary(file: VirtualFile): Boolean = false
  fun isInLibrarySource(file: VirtualFile): Boolean = false

  /** The project's folder is its one source root. */
  fun getSourceRootForFile(file: VirtualFile): VirtualFile? = getContentRootForFile(file)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectFileIndex = ProjectFileIndex(project)
  }
}
