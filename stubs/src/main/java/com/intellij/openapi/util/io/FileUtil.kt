// Stand-in for the host platform's file helpers.
package com.intellij.openapi.util.io

import java.io.File

/**
 * createTempDirectory leaves suffix out here; the platform ends the folder's name with it.
 */
object FileUtil {
  @JvmStatic
  fun writeToFile(file: File, text: String) {
    file.parentFile?.mkdirs()
    file.writeText(text)
  }

  @JvmStatic
  fun getTempDirectory(): String = toSystemIndependentName(System.getProperty("java.io.tmpdir"))

  /** A new empty file in the temporary folder, its name made of [prefix], a unique part and [suffix]. */
  @JvmStatic
  fun createTempFile(prefix: String, suffix: String): File = File.createTempFile(prefix, suffix)

  /** A new folder under the temp folder, deleted when the JVM exits if [deleteOnExit]. */
  @JvmStatic
  fun createTempDirectory(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    java.nio.file.Files.createTempDirectory(prefix).toFile().also { if (deleteOnExit) it.deleteOnExit() }

  /** The same, deleted when the program ends if [deleteOnExit]; a short prefix is padded to three characters. */
  @JvmStatic
  fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix.padEnd(3, '_'), suffix).also { if (deleteOnExit) it.deleteOnExit() }

  @JvmStatic
  fun getNameWithoutExtension(name: String): String = FileUtilRt.getNameWithoutExtension(name)

  @JvmStatic
  fun toSystemDependentName(path: String): String = path.replace('/', File.separatorChar).replace('\\', File.separatorChar)

  @JvmStatic
  fun isAbsolute(path: String): Boolean = File(path).isAbsolute

  /** The path with '/' separators and no repeated ones. */
  @JvmStatic
  fun normalize(path: String): String = toSystemIndependentName(path).replace(Regex("/{2,}"), "/")

  @JvmStatic
  fun toSystemIndependentName(path: String): String = path.replace('\\', '/')
}
