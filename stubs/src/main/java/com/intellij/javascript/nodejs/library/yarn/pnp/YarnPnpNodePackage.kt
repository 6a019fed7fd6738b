// Stand-in for the Node.js plugin's package inside a Yarn Plug'n'Play install, written "yarn:<package>" in settings; its
// package.json is looked up in the project's .yarn/unplugged folder.
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.openapi.project.Project
import java.io.File

class YarnPnpNodePackage private constructor(override val name: String) : com.intellij.javascript.nodejs.util.NodePackage("yarn:$name") {
  fun getPackageJson(project: Project): com.intellij.openapi.vfs.VirtualFile? =
    project.basePath?.let { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath("$it/package.json") }

  fun getPackageJsonPath(project: Project): String? =
    project.basePath?.let { File(it, ".yarn/unplugged").listFiles()?.firstOrNull { dir -> dir.name.startsWith(name.replace('/', '-')) } }
      ?.let { File(it, "node_modules/$name/package.json").takeIf(File::isFile)?.path }

  companion object {
    private const val PREFIX = "yarn:"

    @JvmStatic
    fun createFromText(text: String): YarnPnpNodePackage? = if (text.startsWith(PREFIX)) YarnPnpNodePackage(text.removePrefix(PREFIX)) else null
  }
}
