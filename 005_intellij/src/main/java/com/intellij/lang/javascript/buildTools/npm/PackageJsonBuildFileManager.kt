package com.intellij.lang.javascript.buildTools.npm

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The package.json files whose scripts the npm tool window lists. */
@Service(Service.Level.PROJECT)
class PackageJsonBuildFileManager {
  /**
   * The whole list is swapped in at once, so a reader on another thread sees either the old list
   * or the new one.
   */
  @Volatile
  var buildFiles: List<VirtualFile> = emptyList()
    private set

  /** The files the project's configuration found (without asking the user). */
  fun setPackageJsonFilesFromConfiguration(packageJsonFiles: List<VirtualFile>) {
    // A copy, so later changes to the caller's list don't reach the files shown.
    buildFiles = packageJsonFiles.toList()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PackageJsonBuildFileManager = project.service()
  }
}
