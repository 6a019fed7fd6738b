// Stand-in for the data-grid API's loader scripts: the script files in the loaders folder of the IDE's config folder.
package com.intellij.database.extensions

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries

object LoaderScripts {
  /** The loaders folder, whether or not it exists yet. */
  @JvmStatic
  fun getScriptsDirectoryWithoutUnpack(): Path? = PathManager.getConfigDir().resolve("extensions/loaders")

  @JvmStatic
  fun getScriptFiles(): List<Path> {
    val dir = getScriptsDirectoryWithoutUnpack()?.takeIf { Files.isDirectory(it) } ?: return emptyList()
    return dir.listDirectoryEntries().filter { it.isRegularFile() }.sorted()
  }
}
