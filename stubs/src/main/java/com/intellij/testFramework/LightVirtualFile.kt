// Stand-in for the host platform's in-memory file: a named text that lives in no folder.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

open class LightVirtualFile(private val name: String, var content: CharSequence = "") : VirtualFile() {
  override fun getName(): String = name
  override fun getPath(): String = "/$name"
  override fun isDirectory(): Boolean = false
  override fun isValid(): Boolean = true
  override fun getParent(): VirtualFile? = null
  override fun getChildren(): Array<VirtualFile> = emptyArray()
  /**
   * Encodes with the default charset here, not the file's own charset.
   */
  override fun contentsToByteArray(): ByteArray = content.toString().toByteArray()
  override fun toNioPath(): Path = throw UnsupportedOperationException("$name is in memory")
}
