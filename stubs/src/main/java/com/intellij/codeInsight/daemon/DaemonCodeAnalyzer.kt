// Stand-in for the host platform's highlighting daemon: counts its restarts and highlights anew.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.PROJECT)
class DaemonCodeAnalyzer {
  val restarts = AtomicInteger()
  /** Highlights [file] anew: counted like a full restart here. */
  fun restart(file: com.intellij.psi.PsiFile) = restart()

  /**
   * Only counts the call; the platform's restart reruns highlighting of the project's open files.
   */
  fun restart() {
    restarts.incrementAndGet()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DaemonCodeAnalyzer = project.service()
  }
}
