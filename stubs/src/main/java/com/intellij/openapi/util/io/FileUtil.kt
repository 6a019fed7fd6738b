// Stand-in for the host platform's file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic
  fun toSystemDependentName(path: String): String = path.replace('/', File.separatorChar).replace('\\', File.separatorChar)

  @JvmStatic
  fun toSystemIndependentName(path: String): String = path.replace('\\', '/')
}
