// Stand-in for the host platform's Linux distribution of the Windows subsystem: Windows paths as that Linux sees them.
package com.intellij.execution.wsl

import java.nio.file.Path

data class WSLDistribution(val msId: String) {
  /** "C:\a\b" is "/mnt/c/a/b" there; null for a path without a drive letter. */
  fun getWslPath(windowsPath: Path): String? {
    val text = windowsPath.toString().replace('\\', '/')
    return if (text.length > 1 && text[1] == ':') "/mnt/${text[0].lowercaseChar()}${text.substring(2)}" else null
  }
}
