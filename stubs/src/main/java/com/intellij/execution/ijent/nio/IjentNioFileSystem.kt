// Stand-in for the host platform's file system of a remote agent: the paths under the root it is registered at
// (/docker-<id>/proj/app is /proj/app of the agent's machine), read through the agent's file-system API; here only
// the paths and whether they are folders.
package com.intellij.execution.ijent.nio

import com.intellij.platform.ijent.IjentPosixApi
import java.nio.file.FileStore
import java.nio.file.FileSystem
import java.nio.file.Path
import java.nio.file.PathMatcher
import java.nio.file.WatchService
import java.nio.file.attribute.UserPrincipalLookupService

class IjentNioFileSystem(val root: String, val ijentApi: IjentPosixApi) : FileSystem() {
  private val provider = IjentNioFileSystemProvider()

  override fun provider(): IjentNioFileSystemProvider = provider
  override fun getPath(first: String, vararg more: String): Path = IjentNioPath(this, Path.of(first, *more))
  /**
   * From here on each call throws, while the platform's file system implements them all.
   */
  override fun close() = throw UnsupportedOperationException()
  override fun isOpen(): Boolean = throw UnsupportedOperationException()
  override fun isReadOnly(): Boolean = throw UnsupportedOperationException()
  override fun getSeparator(): String = throw UnsupportedOperationException()
  override fun getRootDirectories(): Iterable<Path> = throw UnsupportedOperationException()
  override fun getFileStores(): Iterable<FileStore> = throw UnsupportedOperationException()
  override fun supportedFileAttributeViews(): Set<String> = throw UnsupportedOperationException()
  override fun getPathMatcher(syntaxAndPattern: String): PathMatcher = throw UnsupportedOperationException()
  override fun getUserPrincipalLookupService(): UserPrincipalLookupService = throw UnsupportedOperationException()
  override fun newWatchService(): WatchService = throw UnsupportedOperationException()
}
