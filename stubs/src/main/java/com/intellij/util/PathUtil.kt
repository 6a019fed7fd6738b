// Stand-in for the host platform's path helpers.
package com.intellij.util

object PathUtil {
  /** The path without its last element ('/' or the system separator); empty when it has one element. */
  @JvmStatic
  fun getParentPath(path: String): String = path.replace('\\', '/').trimEnd('/').substringBeforeLast('/', "")
}
