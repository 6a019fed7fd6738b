package com.intellij.lang.typescript.compiler.ui

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project

/** The TypeScript package the service runs: the one the settings name, else the project's (or the bundled) one. */
object TypeScriptNodePackageWrapper {
  private const val PACKAGE_NAME = "typescript"

  @JvmStatic
  fun createDescriptor(project: Project, settings: TypeScriptCompilerSettings): NodePackageDescriptor = NodePackageDescriptor(PACKAGE_NAME)

  /** The package folder (the parent of its lib folder). */
  @JvmStatic
  fun getPackageFromSettings(project: Project, descriptor: NodePackageDescriptor, settings: TypeScriptCompilerSettings,
                             interpreter: NodeJsInterpreter?): NodePackage {
    val directory = settings.typeScriptServiceDirectory?.takeIf { it.isNotBlank() }
                    ?: TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath.removeSuffix("/lib")
    return NodePackage(directory.replace('\\', '/'))
  }
}
