// Stand-in for the host platform's provider of a remote agent's file system: whether a path is a folder comes from
// its parent's listing through the agent's file-system API; nothing else is read, nothing is written.
package com.intellij.execution.ijent.nio

import kotlinx.coroutines.runBlocking
import java.net.URI
import java.nio.channels.SeekableByteChannel
import java.nio.file.AccessMode
import java.nio.file.CopyOption
import java.nio.file.DirectoryStream
import java.nio.file.FileStore
import java.nio.file.FileSystem
import java.nio.file.LinkOption
import java.nio.file.NoSuchFileException
import java.nio.file.OpenOption
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.FileAttributeView
import java.nio.file.attribute.FileTime
import java.nio.file.spi.FileSystemProvider

class IjentNioFileSystemProvider : FileSystemProvider() {
  @Suppress("UNCHECKED_CAST")
  override fun <A : BasicFileAttributes> readAttributes(path: Path, type: Class<A>, vararg options: LinkOption): A {
    if (type != BasicFileAttributes::class.java) throw UnsupportedOperationException(type.name)
    val eelPath = (path as IjentNioPath).eelPath
    val directory = eelPath.parent?.let { parent ->
      val entry = runCatching { runBlocking { path.fileSystem.ijentApi.fs.listDirectory(parent) } }.getOrNull()?.firstOrNull { it.name == eelPath.fileName }
                  ?: throw NoSuchFileException(path.toString())
      entry.isDirectory
    } ?: true
    return object : BasicFileAttributes {
      override fun isDirectory(): Boolean = directory
      /**
       * Of these attributes only isDirectory answers; the rest throw, although java.nio's
       * BasicFileAttributes defines each of them to return a value.
       */
      override fun lastModifiedTime(): FileTime = throw UnsupportedOperationException()
      override fun lastAccessTime(): FileTime = throw UnsupportedOperationException()
      override fun creationTime(): FileTime = throw UnsupportedOperationException()
      override fun isRegularFile(): Boolean = throw UnsupportedOperationException()
      override fun isSymbolicLink(): Boolean = throw UnsupportedOperationException()
      override fun isOther(): Boolean = throw UnsupportedOperationException()
      override fun size(): Long = throw UnsupportedOperationException()
      override fun fileKey(): Any? = throw UnsupportedOperationException()
    } as A
  }

  /**
   * Each operation below throws UnsupportedOperationException, while by the java.nio contract a
   * FileSystemProvider gives its scheme and opens, lists, copies, moves and deletes files.
   */
  override fun getScheme(): String = throw UnsupportedOperationException()
  override fun newFileSystem(uri: URI, env: Map<String, *>): FileSystem = throw UnsupportedOperationException()
  override fun getFileSystem(uri: URI): FileSystem = throw UnsupportedOperationException()
  override fun getPath(uri: URI): Path = throw UnsupportedOperationException()
  override fun newByteChannel(path: Path, options: Set<OpenOption>, vararg attrs: FileAttribute<*>): SeekableByteChannel =
    throw UnsupportedOperationException()
  override fun newDirectoryStream(dir: Path, filter: DirectoryStream.Filter<in Path>): DirectoryStream<Path> = throw UnsupportedOperationException()
  override fun createDirectory(dir: Path, vararg attrs: FileAttribute<*>) = throw UnsupportedOperationException()
  override fun delete(path: Path) = throw UnsupportedOperationException()
  override fun copy(source: Path, target: Path, vararg options: CopyOption) = throw UnsupportedOperationException()
  override fun move(source: Path, target: Path, vararg options: CopyOption) = throw UnsupportedOperationException()
  override fun isSameFile(path: Path, path2: Path): Boolean = throw UnsupportedOperationException()
  override fun isHidden(path: Path): Boolean = throw UnsupportedOperationException()
  override fun getFileStore(path: Path): FileStore = throw UnsupportedOperationException()
  override fun checkAccess(path: Path, vararg modes: AccessMode) = throw UnsupportedOperationException()
  override fun <V : FileAttributeView> getFileAttributeView(path: Path, type: Class<V>, vararg options: LinkOption): V? = throw UnsupportedOperationException()
  override fun readAttributes(path: Path, attributes: String, vararg options: LinkOption): Map<String, Any> = throw UnsupportedOperationException()
  override fun setAttribute(path: Path, attribute: String, value: Any?, vararg options: LinkOption) = throw UnsupportedOperationException()
}
