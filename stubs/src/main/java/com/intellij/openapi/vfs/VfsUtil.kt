// Stand-in for the host platform's virtual-file helpers on '/'-separated paths.
package com.intellij.openapi.vfs

object VfsUtil {
  @JvmStatic
  fun extractFileName(path: String): String = path.substringAfterLast('/')

  /** Marks the files to be read again from disk (the stand-in reads the disk each time); returns those marked. */
  @JvmStatic
  fun markDirty(recursive: Boolean, reloadChildren: Boolean, vararg files: VirtualFile?): List<VirtualFile> = files.filterNotNull()

  /** Refreshes the files from disk; the stand-in's files read the disk each time, so there is nothing held to drop. */
  @JvmStatic
  fun markDirtyAndRefresh(async: Boolean, recursive: Boolean, reloadChildren: Boolean, vararg files: VirtualFile?) {
    markDirty(recursive, reloadChildren, *files)
  }

  /** The file at [file]; the stand-in reads the disk each time, so a refresh changes nothing. */
  @JvmStatic
  fun findFile(file: java.nio.file.Path, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(file)

  @JvmStatic
  fun getParentDir(path: String): String? = path.lastIndexOf('/').takeIf { it >= 0 }?.let { path.substring(0, it) }

  @JvmStatic
  fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean = VfsUtilCore.isAncestor(ancestor, file, strict)
}
