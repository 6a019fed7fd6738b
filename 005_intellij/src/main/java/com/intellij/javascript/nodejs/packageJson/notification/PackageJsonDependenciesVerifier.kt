package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Checks the dependencies that a package.json lists against the packages installed in the node_modules beside it. */
class PackageJsonDependenciesVerifier(private val project: Project, private val packageJson: VirtualFile) {
  /** Whether every dependency of the package.json is installed (has its own package.json in node_modules). */
  fun verify(): Boolean {
    // A disposed project or invalid file counts as verified, so nothing is reported for it.
    if (project.isDisposed || !packageJson.isValid) return true
    // No node_modules beside the package.json means nothing is installed.
    val nodeModules = NodeModuleUtil.findNodeModulesByPackageJson(packageJson) ?: return false
    // An empty dependency list verifies; a folder named package.json doesn't count as installed.
    return PackageJsonData.getOrCreate(packageJson).allDependencies.all { name ->
      nodeModules.findFileByRelativePath("$name/package.json")?.isDirectory == false
    }
  }
}
