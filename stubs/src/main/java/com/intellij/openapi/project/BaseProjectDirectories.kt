// Stand-in for the host platform's base directories of a project: here the project's folder.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

class BaseProjectDirectories(private val project: Project) {
  /** The base directory that holds [file]; null for a file outside the project's folder. */
  fun getBaseDirectoryFor(file: VirtualFile): VirtualFile? =
    project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }?.takeIf { VfsUtilCore.isAncestor(it, file, false) }

  companion object {
    @JvmStatic fun getInstance(project: Project): BaseProjectDirectories = BaseProjectDirectories(project)
  }
}
