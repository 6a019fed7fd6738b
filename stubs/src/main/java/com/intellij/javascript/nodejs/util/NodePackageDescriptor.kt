// Stand-in for the Node.js plugin's description of a package to look for: its name.
package com.intellij.javascript.nodejs.util

import com.intellij.openapi.project.Project

open class NodePackageDescriptor(val name: String) {
  /** The package at [path]. */
  fun createPackage(path: String): NodePackage = NodePackage(path)

  /** A reference to "the project's package" made concrete; here every reference is already concrete. */
  open fun dereferenceIfProjectRef(project: Project?, ref: NodePackageRef): NodePackageRef = ref
}
