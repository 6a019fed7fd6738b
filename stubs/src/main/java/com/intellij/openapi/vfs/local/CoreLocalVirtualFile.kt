// Stand-in for the host platform's local virtual file: a file or folder on disk, read when asked.
package com.intellij.openapi.vfs.local

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.listDirectoryEntries

/**
 * Every call reads the disk afresh; ids count paths in memory and restart with the application,
 * unlike the platform's persisted file ids.
 */
class CoreLocalVirtualFile(private val file: Path) : VirtualFile(), VirtualFileWithId {
  /** One id a path, for as long as the application runs. */
  override fun getId(): Int = ids.computeIfAbsent(file) { ids.size + 1 }
  override fun getName(): String = file.fileName?.toString() ?: file.toString()
  override fun getPath(): String = file.toString().replace('\\', '/')
  override fun isDirectory(): Boolean = Files.isDirectory(file)
  override fun isValid(): Boolean = Files.exists(file)
  override fun getParent(): VirtualFile? = file.parent?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }
  override fun getChildren(): Array<VirtualFile> =
    if (!isDirectory) emptyArray()
    else file.listDirectoryEntries().sorted().mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }.toTypedArray()

  override fun contentsToByteArray(): ByteArray = Files.readAllBytes(file)
  override fun toNioPath(): Path = file

  override fun equals(other: Any?): Boolean = other is CoreLocalVirtualFile && other.file == file
  override fun hashCode(): Int = file.hashCode()

  private companion object {
    val ids = ConcurrentHashMap<Path, Int>()
  }
}
