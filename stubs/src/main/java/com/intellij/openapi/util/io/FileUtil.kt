// Stand-in for the host platform's file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  /** A new empty file in the temporary folder, its name made of [prefix], a unique part and [suffix]. */
  @JvmStatic
  fun createTempFile(prefix: String, suffix: String): File = File.createTempFile(prefix, suffix)

  @JvmStatic
  fun getNameWithoutExtension(name: String): String = FileUtilRt.getNameWithoutExtension(name)
}
