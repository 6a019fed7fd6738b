// Stand-in for the host platform's context of the project structure settings: the modules' configurator, the
// libraries, and the analyzer of the structure's problems.
package com.intellij.openapi.roots.ui.configuration.projectRoot

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator

class StructureConfigurableContext(val project: Project, val modulesConfigurator: ModulesConfigurator) {
  /** Finds the problems of the structure; reset, it finds them anew. */
  class ProjectStructureDaemonAnalyzer {
    val problems = ArrayList<String>()
    fun reset() = problems.clear()
  }

  val daemonAnalyzer = ProjectStructureDaemonAnalyzer()

  /** Reads the libraries anew: the modules' root models are read again. */
  fun resetLibraries() = modulesConfigurator.resetModuleEditors()
}
