// Stand-in for the version-control plugin's silent file adder: files marked are added to git's index on finish.
package com.intellij.openapi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object GitSilentFileAdderProvider {
  @JvmStatic
  fun create(project: Project): GitSilentFileAdder = GitSilentFileAdder()

  class GitSilentFileAdder {
    private val files = ArrayList<VirtualFile>()

    fun markFileForAdding(file: VirtualFile) {
      files.add(file)
    }

    fun finish() {
      for (file in files) GitRepositoryInitializer.runGit(if (file.isDirectory) file.toNioPath() else file.toNioPath().parent, "add", "--", file.toNioPath().toString())
    }
  }
}
