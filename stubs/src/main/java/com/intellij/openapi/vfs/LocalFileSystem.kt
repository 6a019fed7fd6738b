// Stand-in for the host platform's local file system: virtual files over the files on disk.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.local.CoreLocalVirtualFile
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * Lookups hit the disk each call; refreshAndFind equals find, unlike the platform's refreshing
 * cached tree.
 */
class LocalFileSystem private constructor() : VirtualFileSystem() {
  fun findFileByNioFile(file: Path): VirtualFile? =
    file.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let { CoreLocalVirtualFile(it) }

  override fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Path.of(path))

  fun findFileByIoFile(file: File): VirtualFile? = findFileByNioFile(file.toPath())

  fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)

  fun refreshAndFindFileByNioFile(file: Path): VirtualFile? = findFileByNioFile(file)

  companion object {
    private val instance = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
