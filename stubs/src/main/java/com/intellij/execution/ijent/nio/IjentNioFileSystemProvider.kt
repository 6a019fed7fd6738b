// Stand-in for the host platform's provider of a remote agent's file system: listings, attributes and contents come
// from the agent's file-system API (a file's attributes from its parent's listing); nothing is written.
package com.intellij.execution.ijent.nio

import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.net.URI
import java.nio.ByteBuffer
import java.nio.channels.NonWritableChannelException
import java.nio.channels.SeekableByteChannel
import java.nio.file.AccessDeniedException
import java.nio.file.AccessMode
import java.nio.file.CopyOption
import java.nio.file.DirectoryStream
import java.nio.file.FileStore
import java.nio.file.FileSystem
import java.nio.file.LinkOption
import java.nio.file.NoSuchFileException
import java.nio.file.OpenOption
import java.nio.file.Path
import java.nio.file.ReadOnlyFileSystemException
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.BasicFileAttributes
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.FileAttributeView
import java.nio.file.attribute.FileTime
import java.nio.file.spi.FileSystemProvider

class IjentNioFileSystemProvider : FileSystemProvider() {
  private val Path.ijent: IjentNioPath get() = this as IjentNioPath
  private val Path.fs get() = ijent.fileSystem.ijentApi.fs

  override fun getScheme(): String = "ijent"
  override fun newFileSystem(uri: URI, env: Map<String, *>): FileSystem = throw UnsupportedOperationException()
  override fun getFileSystem(uri: URI): FileSystem = throw UnsupportedOperationException()
  override fun getPath(uri: URI): Path = throw UnsupportedOperationException()

  override fun newByteChannel(path: Path, options: Set<OpenOption>, vararg attrs: FileAttribute<*>): SeekableByteChannel {
    if (options.any { it != StandardOpenOption.READ }) throw ReadOnlyFileSystemException()
    val bytes = ByteBuffer.wrap(runBlocking { path.fs.readFully(path.ijent.eelPath) })
    return object : SeekableByteChannel {
      override fun read(dst: ByteBuffer): Int {
        if (!bytes.hasRemaining()) return -1
        val n = minOf(dst.remaining(), bytes.remaining())
        dst.put(bytes.slice().limit(n))
        bytes.position(bytes.position() + n)
        return n
      }
      override fun write(src: ByteBuffer): Int = throw NonWritableChannelException()
      override fun position(): Long = bytes.position().toLong()
      override fun position(newPosition: Long): SeekableByteChannel = apply { bytes.position(minOf(newPosition, size()).toInt()) }
      override fun size(): Long = bytes.limit().toLong()
      override fun truncate(size: Long): SeekableByteChannel = throw NonWritableChannelException()
      override fun isOpen(): Boolean = true
      override fun close() {}
    }
  }

  override fun newDirectoryStream(dir: Path, filter: DirectoryStream.Filter<in Path>): DirectoryStream<Path> {
    val children = runBlocking { dir.fs.listDirectory(dir.ijent.eelPath) }.map { dir.resolve(it.name) }.filter { filter.accept(it) }
    return object : DirectoryStream<Path> {
      override fun iterator(): MutableIterator<Path> = children.toMutableList().iterator()
      override fun close() {}
    }
  }

  override fun createDirectory(dir: Path, vararg attrs: FileAttribute<*>) = throw ReadOnlyFileSystemException()
  override fun delete(path: Path) = throw ReadOnlyFileSystemException()
  override fun copy(source: Path, target: Path, vararg options: CopyOption) = throw ReadOnlyFileSystemException()
  override fun move(source: Path, target: Path, vararg options: CopyOption) = throw ReadOnlyFileSystemException()
  override fun isSameFile(path: Path, path2: Path): Boolean = path.toAbsolutePath().normalize() == path2.toAbsolutePath().normalize()
  override fun isHidden(path: Path): Boolean = path.fileName?.toString()?.startsWith(".") == true
  override fun getFileStore(path: Path): FileStore = throw UnsupportedOperationException()

  override fun checkAccess(path: Path, vararg modes: AccessMode) {
    readAttributes(path, BasicFileAttributes::class.java)
    if (AccessMode.WRITE in modes) throw AccessDeniedException(path.toString())
  }

  override fun <V : FileAttributeView> getFileAttributeView(path: Path, type: Class<V>, vararg options: LinkOption): V? = null

  @Suppress("UNCHECKED_CAST")
  override fun <A : BasicFileAttributes> readAttributes(path: Path, type: Class<A>, vararg options: LinkOption): A {
    if (type != BasicFileAttributes::class.java) throw UnsupportedOperationException(type.name)
    val eelPath = path.ijent.eelPath
    val (directory, link) = eelPath.parent?.let { parent ->
      val entry = runCatching { runBlocking { path.fs.listDirectory(parent) } }.getOrNull()?.firstOrNull { it.name == eelPath.fileName }
                  ?: throw NoSuchFileException(path.toString())
      entry.isDirectory to entry.isSymLink
    } ?: (true to false)
    return object : BasicFileAttributes {
      override fun lastModifiedTime(): FileTime = FileTime.fromMillis(0)
      override fun lastAccessTime(): FileTime = FileTime.fromMillis(0)
      override fun creationTime(): FileTime = FileTime.fromMillis(0)
      override fun isRegularFile(): Boolean = !directory && !link
      override fun isDirectory(): Boolean = directory
      override fun isSymbolicLink(): Boolean = link
      override fun isOther(): Boolean = false
      override fun size(): Long = 0
      override fun fileKey(): Any? = null
    } as A
  }

  override fun readAttributes(path: Path, attributes: String, vararg options: LinkOption): Map<String, Any> = throw UnsupportedOperationException()
  override fun setAttribute(path: Path, attribute: String, value: Any?, vararg options: LinkOption) = throw ReadOnlyFileSystemException()
}
