// Stand-in for the Node.js plugin's reference to an interpreter by name: "project" (or none) is the project's
// interpreter, any other name a path to a node executable.
package com.intellij.javascript.nodejs.interpreter

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.openapi.project.Project

class NodeJsInterpreterRef private constructor(val referenceName: String?) {
  /** The project's interpreter, not one by name. */
  val isProjectRef: Boolean get() = referenceName.isNullOrEmpty() || referenceName == "project"

  fun resolve(project: Project): NodeJsInterpreter? =
    if (referenceName.isNullOrEmpty() || referenceName == "project") NodeJsInterpreterManager.getInstance(project).interpreter
    else NodeJsLocalInterpreter(referenceName)

  @Throws(com.intellij.execution.ExecutionException::class)
  fun resolveNotNull(project: Project): NodeJsInterpreter =
    resolve(project) ?: throw com.intellij.execution.ExecutionException("Node.js interpreter is not configured: ${referenceName ?: "project"}")

  override fun equals(other: Any?): Boolean = other is NodeJsInterpreterRef && other.referenceName == referenceName

  override fun hashCode(): Int = referenceName.hashCode()

  companion object {
    @JvmStatic
    fun create(referenceName: String?): NodeJsInterpreterRef = NodeJsInterpreterRef(referenceName)

    @JvmStatic
    fun createProjectRef(): NodeJsInterpreterRef = NodeJsInterpreterRef("project")
  }
}
