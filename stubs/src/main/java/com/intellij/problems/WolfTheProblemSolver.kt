// Stand-in for the host platform's problem files (shown red in the project view): files with problems, per source.
package com.intellij.problems

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class WolfTheProblemSolver {
  private val problems = ConcurrentHashMap<VirtualFile, MutableSet<Any>>()

  /**
   * Only records the source, while the platform also tells its problem listeners.
   */
  fun reportProblemsFromExternalSource(file: VirtualFile, source: Any) {
    problems.getOrPut(file) { ConcurrentHashMap.newKeySet() }.add(source)
  }

  fun clearProblemsFromExternalSource(file: VirtualFile, source: Any) {
    problems[file]?.remove(source)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WolfTheProblemSolver = project.service()
  }
}
