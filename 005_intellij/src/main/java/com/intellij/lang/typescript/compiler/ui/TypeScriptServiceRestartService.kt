package com.intellij.lang.typescript.compiler.ui

import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.TypeScriptServiceRestarter
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Restarts the project's TypeScript services after their settings changed. */
@Service(Service.Level.PROJECT)
class TypeScriptServiceRestartService(private val project: Project) {
  /** When the type engine changed, the types the services handed out are dropped as well (LSP-based ones hand out none). */
  fun restartServices(typeEngineChanged: Boolean) {
    if (typeEngineChanged) TypeScriptServiceHolder.getCompilerServicesForProject(project).forEach { it.typeEvaluationSupport.dropCaches() }
    TypeScriptServiceRestarter.restartServices(project)
  }
}
