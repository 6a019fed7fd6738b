// Stand-in for the JavaScript plugin's node_modules helpers.
package com.intellij.lang.javascript.modules

import com.intellij.openapi.vfs.VirtualFile

object NodeModuleUtil {
  @JvmStatic
  fun findChildNodeModulesDir(dir: VirtualFile): VirtualFile? = dir.findChild("node_modules")?.takeIf { it.isDirectory }
}
