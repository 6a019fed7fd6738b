// Stand-in for the host platform's file system of virtual files (extension com.intellij.virtualFileSystem, key = its
// protocol): finds a file by its path; by default the local disk.
package com.intellij.openapi.vfs

import java.nio.file.Path

open class VirtualFileSystem {
  open fun getNioPath(file: VirtualFile): Path? = file.toNioPath()
  open fun getProtocol(): String = "file"
  open fun findFileByPath(path: String): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(Path.of(path))
}
