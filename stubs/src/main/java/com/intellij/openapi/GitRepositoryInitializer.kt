// Stand-in for the version-control plugin's repository initializer: runs `git init` in a folder.
package com.intellij.openapi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class GitRepositoryInitializer private constructor() {
  fun initRepository(project: Project, root: VirtualFile) {
    runGit(root.toNioPath(), "init")
  }

  companion object {
    private val instance = GitRepositoryInitializer()

    @JvmStatic
    fun getInstance(): GitRepositoryInitializer? = instance

    /** Runs git with [arguments] in [directory]; an IOException with its output when it fails. */
    internal fun runGit(directory: java.nio.file.Path, vararg arguments: String) {
      val process = ProcessBuilder("git", *arguments).directory(directory.toFile()).redirectErrorStream(true).start()
      val output = process.inputStream.bufferedReader().readText()
      if (process.waitFor() != 0) throw java.io.IOException("git ${arguments.first()} failed: $output")
    }
  }
}
