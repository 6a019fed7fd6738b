package com.intellij.lang.typescript.compiler

import com.intellij.openapi.project.Project

/** Restarts every TypeScript service of a project (after its settings change). */
object TypeScriptServiceRestarter {
  @JvmStatic
  fun restartServices(project: Project) {
    // Restarts every service the holder lists for the project, not only the one serving the
    // current file.
    TypeScriptServiceHolder.getAllForProject(project).forEach { it.restart() }
  }
}
