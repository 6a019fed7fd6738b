// Stand-in for the host platform's file system of virtual files, named by its URL protocol: here the local disk.
package com.intellij.openapi.vfs

import java.nio.file.Path

open class VirtualFileSystem {
  open val protocol: String get() = "file"

  open fun getNioPath(file: VirtualFile): Path? = file.toNioPath()
}
