// Stand-in for the host platform's file system of virtual files: here the local disk.
package com.intellij.openapi.vfs

import java.nio.file.Path

open class VirtualFileSystem {
  open fun getNioPath(file: VirtualFile): Path? = file.toNioPath()
}
