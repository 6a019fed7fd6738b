// Stand-in for the host platform's file system of a remote agent: the paths under the root it is registered at
// (/docker-<id>/proj/app is /proj/app of the agent's machine), read through the agent's file-system API; read-only.
package com.intellij.execution.ijent.nio

import com.intellij.platform.ijent.IjentPosixApi
import java.nio.file.FileStore
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.PathMatcher
import java.nio.file.WatchService
import java.nio.file.attribute.UserPrincipalLookupService

class IjentNioFileSystem(val root: String, val ijentApi: IjentPosixApi) : FileSystem() {
  private val provider = IjentNioFileSystemProvider()

  override fun provider(): IjentNioFileSystemProvider = provider
  override fun close() {}
  override fun isOpen(): Boolean = ijentApi.isRunning
  override fun isReadOnly(): Boolean = true
  override fun getSeparator(): String = "/"
  override fun getRootDirectories(): Iterable<Path> = listOf(getPath(root))
  override fun getFileStores(): Iterable<FileStore> = emptyList()
  override fun supportedFileAttributeViews(): Set<String> = setOf("basic")
  override fun getPath(first: String, vararg more: String): Path = IjentNioPath(this, Path.of(first, *more))
  override fun getPathMatcher(syntaxAndPattern: String): PathMatcher =
    FileSystems.getDefault().getPathMatcher(syntaxAndPattern).let { matcher -> PathMatcher { matcher.matches((it as IjentNioPath).delegate) } }
  override fun getUserPrincipalLookupService(): UserPrincipalLookupService = throw UnsupportedOperationException()
  override fun newWatchService(): WatchService = throw UnsupportedOperationException()
}
