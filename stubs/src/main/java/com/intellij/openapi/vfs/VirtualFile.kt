// Stand-in for the host platform's virtual file: a file or folder the IDE sees.
package com.intellij.openapi.vfs

import java.nio.file.Path

abstract class VirtualFile {
  abstract val name: String
  abstract val path: String
  abstract val isDirectory: Boolean
  abstract val isValid: Boolean
  abstract val parent: VirtualFile?
  abstract fun contentsToByteArray(): ByteArray
  abstract fun toNioPath(): Path

  val extension: String? get() = name.lastIndexOf('.').takeIf { it >= 0 }?.let { name.substring(it + 1) }

  override fun toString(): String = path
}
