// Stand-in for the host platform's path helpers: deleting a file or, recursively, a folder.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.delete(recursively: Boolean) {
  if (recursively && Files.isDirectory(this)) Files.list(this).use { children -> children.toList() }.forEach { it.delete(true) }
  Files.deleteIfExists(this)
}
