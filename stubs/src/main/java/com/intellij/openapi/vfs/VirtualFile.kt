// Stand-in for the host platform's virtual file: a file or folder the IDE sees.
package com.intellij.openapi.vfs

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

abstract class VirtualFile : UserDataHolder {
  private val userData = ConcurrentHashMap<Key<*>, Any>()
  abstract val name: String
  abstract val path: String
  abstract val isDirectory: Boolean
  abstract val isValid: Boolean
  abstract val parent: VirtualFile?
  abstract val children: Array<VirtualFile>
  abstract fun contentsToByteArray(): ByteArray
  abstract fun toNioPath(): Path

  val extension: String? get() = name.lastIndexOf('.').takeIf { it >= 0 }?.let { name.substring(it + 1) }
  val nameWithoutExtension: String get() = name.lastIndexOf('.').takeIf { it > 0 }?.let { name.substring(0, it) } ?: name
  val url: String get() = "file://$path"

  fun exists(): Boolean = isValid

  open val fileSystem: VirtualFileSystem get() = LocalFileSystem.getInstance()
  open val isInLocalFileSystem: Boolean get() = fileSystem is LocalFileSystem
  val canonicalPath: String? get() = path
  val nameSequence: CharSequence get() = name

  companion object {
    @JvmField val EMPTY_ARRAY: Array<VirtualFile> = emptyArray()
  }
  val fileType: com.intellij.openapi.fileTypes.FileType get() = com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(this)

  /** The file's last change on disk, in milliseconds; 0 for a file that isn't there. */
  open val timeStamp: Long get() = toNioPath().toFile().lastModified()
  open val modificationStamp: Long get() = timeStamp

  val inputStream: java.io.InputStream get() = contentsToByteArray().inputStream()

  /** Writes [content] to the file on disk and tells the file listeners of the change. */
  fun setBinaryContent(content: ByteArray) {
    java.nio.file.Files.write(toNioPath(), content)
    VirtualFileManager.getInstance().fireEvents(listOf(com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent(this)))
  }

  fun findChild(name: String): VirtualFile? = children.firstOrNull { it.name == name }

  fun findFileByRelativePath(relPath: String): VirtualFile? =
    relPath.split('/').filter { it.isNotEmpty() && it != "." }.fold(this as VirtualFile?) { file, part ->
      if (part == "..") file?.parent else file?.findChild(part)
    }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }

  override fun toString(): String = url
}
