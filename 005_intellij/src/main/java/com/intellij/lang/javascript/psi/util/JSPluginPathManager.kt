package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.application.PathManager
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/** Finds the files a plugin ships beside its classes: under the plugins folder, in the plugin's resource folder. */
object JSPluginPathManager {
  @JvmStatic
  @Throws(IOException::class)
  fun getPluginResource(pluginClass: Class<*>, relativePath: String, pluginResourceDir: String): Path {
    // pluginClass only names the plugin in the error. The path is the plugins folder, then
    // pluginResourceDir, then relativePath.
    val file = PathManager.getPluginsDir().resolve(pluginResourceDir).resolve(relativePath)
    // Existence is checked only here, so the file may still be gone when it is read.
    if (!Files.exists(file)) throw IOException("Cannot find $relativePath of ${pluginClass.name} in ${file.parent}")
    return file
  }
}
