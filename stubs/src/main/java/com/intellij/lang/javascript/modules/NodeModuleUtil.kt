// Stand-in for the JavaScript plugin's node_modules helpers.
package com.intellij.lang.javascript.modules

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object NodeModuleUtil {
  @JvmStatic
  fun findChildNodeModulesDir(dir: VirtualFile): VirtualFile? = dir.findChild("node_modules")?.takeIf { it.isDirectory }

  /** The nearest folder holding [file] that has a package.json, node_modules left out; null if none. */
  @JvmStatic
  fun findMainModuleRoot(project: Project, file: VirtualFile): VirtualFile? =
    generateSequence(file.parent) { it.parent }.takeWhile { it.name != "node_modules" }.firstOrNull { it.findChild("package.json") != null }
}
