package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.openapi.project.Project
import java.io.File

/**
 * Finds an LSP server package of npm: [packageName] in the project's node_modules, its executable [executablePath]
 * under the package folder.
 */
open class LspServerLoader(private val packageName: String, private val executablePath: String) {
  /**
   * Without a base path, the current folder is used. Backslashes become slashes, so the same
   * package gives the same path on every system.
   */
  fun getSelectedPackageRef(project: Project): NodePackageRef =
    NodePackageRef.create(NodePackage(File(project.basePath ?: ".", "node_modules/$packageName").path.replace('\\', '/')))

  /** The server's executable; null when the package isn't installed. */
  fun getAbsolutePath(project: Project): String? =
    getSelectedPackageRef(project).constantPackage?.let { File(it.systemIndependentPath, executablePath) }?.takeIf { it.isFile }?.path

  /** The same: the package is looked up anew each time. */
  fun getAbsolutePathOrRefresh(project: Project): String? = getAbsolutePath(project)
}
