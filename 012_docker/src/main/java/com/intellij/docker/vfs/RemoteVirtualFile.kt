package com.intellij.docker.vfs

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/**
 * The local copy of a remote file; [fileTreePath] tells where its content goes back to.
 */
class RemoteVirtualFile(private val localFile: VirtualFile, var fileTreePath: FileTreePath) : VirtualFile() {
  override val name: String get() = localFile.name
  override val path: String get() = localFile.path
  override val isDirectory: Boolean get() = false
  override val isValid: Boolean get() = localFile.isValid
  override val parent: VirtualFile? get() = localFile.parent
  override val children: Array<VirtualFile> get() = emptyArray()
  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()
  override fun toNioPath(): Path = localFile.toNioPath()
}
