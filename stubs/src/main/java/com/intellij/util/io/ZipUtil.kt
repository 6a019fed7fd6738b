// Stand-in for the host platform's zip helper: extracts an archive's entries that the filter accepts.
package com.intellij.util.io

import java.io.FilenameFilter
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipFile

object ZipUtil {
  @JvmStatic
  @Throws(IOException::class)
  fun extract(file: Path, outputDir: Path, filter: FilenameFilter?) {
    ZipFile(file.toFile()).use { zip ->
      for (entry in zip.entries()) {
        val target = outputDir.resolve(entry.name).normalize()
        if (!target.startsWith(outputDir)) throw IOException("Entry outside the output folder: ${entry.name}")
        if (filter != null && !filter.accept(target.parent.toFile(), target.fileName.toString())) continue
        if (entry.isDirectory) Files.createDirectories(target)
        else {
          Files.createDirectories(target.parent)
          zip.getInputStream(entry).use { Files.copy(it, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING) }
        }
      }
    }
  }
}
