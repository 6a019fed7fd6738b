// Stand-in for the JavaScript plugin's helpers of modules imported by URL: downloaded under the IDE's system folder.
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.vfs.VirtualFile

object JSUrlImportsUtil {
  /** Whether [file] is one of the downloaded remote modules. */
  @JvmStatic
  fun isInRemoteModulesLibrary(file: VirtualFile): Boolean = file.path.startsWith(PathManager.getSystemDir().resolve("remote_modules").toString() + "/")
}
