// Stand-in for the host platform's virtual file helpers.
package com.intellij.openapi.vfs

object VfsUtilCore {
  /** The first [length] characters of [file]'s text. */
  @JvmStatic fun loadText(file: VirtualFile, length: Int): String = String(file.contentsToByteArray()).take(length)
}
