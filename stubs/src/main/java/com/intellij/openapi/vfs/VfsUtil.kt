// Stand-in for the host platform's virtual-file helpers on '/'-separated paths.
package com.intellij.openapi.vfs

object VfsUtil {
  @JvmStatic
  fun extractFileName(path: String): String = path.substringAfterLast('/')

  @JvmStatic
  fun getParentDir(path: String): String? = path.lastIndexOf('/').takeIf { it >= 0 }?.let { path.substring(0, it) }
}
