// Stand-in for the host platform's file name helpers.
package com.intellij.openapi.util.io

object FileUtilRt {
  @JvmStatic
  fun toSystemDependentName(path: String): String = FileUtil.toSystemDependentName(path)

  /** The last path element without its extension. */
  @JvmStatic
  fun getNameWithoutExtension(path: String): String = path.substringAfterLast('/').substringBeforeLast('.')

  /** The extension of the last path element, or "" when it has none. */
  @JvmStatic
  fun getExtension(path: String): String = path.substringAfterLast('/').substringAfterLast('.', "")
}
