// Stand-in for the host platform's in-memory file: a named text that lives in no folder.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

open class LightVirtualFile(override val name: String, var content: CharSequence = "") : VirtualFile() {
  override val path: String get() = "/$name"
  override val isDirectory: Boolean get() = false
  override val isValid: Boolean get() = true
  override val parent: VirtualFile? get() = null
  override val children: Array<VirtualFile> get() = emptyArray()
  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()
  override fun toNioPath(): Path = throw UnsupportedOperationException("$name is in memory")
}
