package com.intellij.docker.vfs

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/**
 * The local copy of a remote file; [fileTreePath] tells where its content goes back to.
 */
class RemoteVirtualFile(private val localFile: VirtualFile, var fileTreePath: FileTreePath) : VirtualFile() {
  /**
   * Every query goes to localFile, so name and path are the local ones. fileTreePath is var and
   * can be repointed.
   */
  override fun getName(): String = localFile.name
  override fun getPath(): String = localFile.path
  /**
   * Always a plain file: never a folder and without children.
   */
  override fun isDirectory(): Boolean = false
  override fun isValid(): Boolean = localFile.isValid
  override fun getParent(): VirtualFile? = localFile.parent
  override fun getChildren(): Array<VirtualFile> = emptyArray()
  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()
  override fun toNioPath(): Path = localFile.toNioPath()
}
