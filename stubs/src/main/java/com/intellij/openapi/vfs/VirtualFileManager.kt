// Stand-in for the host platform's virtual file manager: files by URL ("file://" only here).
package com.intellij.openapi.vfs

class VirtualFileManager {
  fun findFileByUrl(url: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(url.removePrefix("file://"))

  companion object {
    private val instance = VirtualFileManager()
    /** The count of changes of the file tree; the stand-in host reports none, so it stays 0. */
    @JvmField
    val VFS_STRUCTURE_MODIFICATIONS = com.intellij.openapi.util.ModificationTracker { 0L }

    @JvmStatic
    fun getInstance(): VirtualFileManager = instance
  }
}
