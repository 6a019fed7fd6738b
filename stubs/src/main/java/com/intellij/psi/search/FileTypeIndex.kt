// Stand-in for the host platform's index of files by type: the files of the open projects' folders, by their type.
package com.intellij.psi.search

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor

/**
 * Walks each open project's folder anew on every call.
 */
object FileTypeIndex {
  /** Hands [processor] each file of [fileType] in [scope] while it answers true; false if it stopped. */
  @JvmStatic
  fun processFiles(fileType: FileType, processor: Processor<in VirtualFile>, scope: GlobalSearchScope): Boolean =
    ProjectManager.getInstance().openProjects.mapNotNull { it.basePath?.let(LocalFileSystem.getInstance()::findFileByPath) }.all { root ->
      VfsUtilCore.processFilesRecursively(root) { file ->
        file.isDirectory || file.fileType != fileType || !scope.contains(file) || processor.process(file)
      }
    }
}
