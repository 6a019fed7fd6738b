// Stand-in for the host platform's file system of virtual files (extension com.intellij.virtualFileSystem, key = its
// protocol): finds a file by its path.
package com.intellij.openapi.vfs

abstract class VirtualFileSystem {
  abstract fun getProtocol(): String
  abstract fun findFileByPath(path: String): VirtualFile?
}
