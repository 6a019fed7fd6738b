// Stand-in for the host platform's local file system: virtual files over the files on disk.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.local.CoreLocalVirtualFile
import java.nio.file.Files
import java.nio.file.Path

class LocalFileSystem private constructor() {
  fun findFileByNioFile(file: Path): VirtualFile? =
    file.toAbsolutePath().normalize().takeIf { Files.exists(it) }?.let { CoreLocalVirtualFile(it) }

  fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Path.of(path))

  companion object {
    private val instance = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
