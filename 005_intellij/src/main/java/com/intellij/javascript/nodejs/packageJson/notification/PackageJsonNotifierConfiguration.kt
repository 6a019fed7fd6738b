package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.Promise

/** Which package.json files of a project the dependency notifications look at. */
@Service(Service.Level.PROJECT)
class PackageJsonNotifierConfiguration(private val project: Project) {
  /** The package.json files of the project's folder, outside node_modules and hidden folders, found in the background. */
  fun detectPackageJsonFiles(): Promise<List<VirtualFile>> {
    val promise = Promise<List<VirtualFile>>()
    // The walk runs on a pooled thread, inside a read action as access to the virtual file system
    // needs.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        promise.setResult(ReadAction.compute<List<VirtualFile>, RuntimeException> {
          val root = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
          // No base path, or a folder the file system can't find, gives an empty list, not an
          // error.
          ArrayList<VirtualFile>().also { if (root != null && !project.isDisposed) collect(root, it) }
        })
      }
      catch (e: Exception) {
        // Any failure reaches the promise as an error, so the caller always hears back.
        promise.setError(e)
      }
    }
    return promise
  }

  private fun collect(dir: VirtualFile, result: MutableList<VirtualFile>) {
    for (child in dir.children) {
      if (child.isDirectory) {
        // Skipping node_modules and dot folders such as .git keeps installed packages' own
        // package.json files out and the walk short.
        if (child.name != "node_modules" && !child.name.startsWith(".")) collect(child, result)
      }
      else if (PackageJsonUtil.isPackageJsonFile(child)) result.add(child)
    }
  }

  /** A package.json at the top of a content root: the project's own, worth a notification even when no editor shows it. */
  fun isEssential(packageJson: VirtualFile): Boolean =
    packageJson.parent != null && ProjectFileIndex.getInstance(project).getContentRootForFile(packageJson) == packageJson.parent

  /**
   * The same test collect uses for each file.
   */
  fun isNpmPackageJson(packageJson: VirtualFile): Boolean = PackageJsonUtil.isPackageJsonFile(packageJson)
}
