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

  /** The node_modules folder beside [packageJson]. */
  @JvmStatic
  fun findNodeModulesByPackageJson(packageJson: VirtualFile): VirtualFile? = packageJson.parent?.let(::findChildNodeModulesDir)

  /** The package.json beside [nodeModulesDir]. */
  @JvmStatic
  fun findPackageJsonByNodeModules(nodeModulesDir: VirtualFile): VirtualFile? = nodeModulesDir.parent?.findChild("package.json")?.takeIf { !it.isDirectory }

  @JvmStatic
  fun isNodeModules(file: VirtualFile?): Boolean = file != null && file.isDirectory && file.name == "node_modules"

  @JvmStatic
  fun isTypesDir(file: VirtualFile): Boolean = file.isDirectory && file.name == "@types"

  /** Whether a folder between [file] and [root] (below the root) is a node_modules folder. */
  @JvmStatic
  fun hasNodeModulesDirInPath(file: VirtualFile, root: VirtualFile?): Boolean =
    generateSequence(file.parent) { it.parent }.takeWhile { it != root }.any { it.name == "node_modules" }
}
