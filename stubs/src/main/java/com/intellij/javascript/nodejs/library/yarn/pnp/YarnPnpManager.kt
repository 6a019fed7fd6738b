// Stand-in for the Node.js plugin's Yarn Plug'n'Play support: where a package is installed (unplugged) for a package.json.
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class YarnPnpManager {
  fun findInstalledPackageDir(packageJson: VirtualFile, packageName: String): VirtualFile? =
    packageJson.parent?.findFileByRelativePath(".yarn/unplugged")?.children?.firstOrNull { it.name.startsWith(packageName.replace('/', '-')) }
      ?.findFileByRelativePath("node_modules/$packageName")

  companion object {
    @JvmStatic
    fun getInstance(project: Project): YarnPnpManager = YarnPnpManager()
  }
}
