/*
 * Resolves a path under the plugin's js resource directory. It picks the resource root by whether
 * the IDE runs in dev-server mode, and lookup failures surface as IOException.
 */
package com.jetbrains.nodejs.util

import com.intellij.idea.AppMode
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import java.io.IOException
import java.nio.file.Path

object NodeJsCodeLocator {
  @JvmStatic
  @Throws(IOException::class)
  fun getFileRelativeToJsDir(relativePath: String): Path {
    return JSPluginPathManager.getPluginResource(
      NodeJsCodeLocator::class.java,
      "js/$relativePath",
      if (AppMode.isDevServer()) "nodeJS" else "NodeJS/resources"
    )
  }

}
