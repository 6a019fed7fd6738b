// Stand-in for the host platform's module: a named part of a project, with its own content root.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project

interface Module {
  val name: String
  val project: Project
  /** The path of the module's file. */
  val moduleFilePath: String
  /**
   * Follows the project here, unlike the platform's, where a module removed from an open project
   * is disposed on its own.
   */
  val isDisposed: Boolean get() = project.isDisposed
}
