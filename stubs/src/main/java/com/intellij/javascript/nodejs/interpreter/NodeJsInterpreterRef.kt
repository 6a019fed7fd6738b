// Stand-in for the Node.js plugin's reference to an interpreter by name: "project" (or none) is the project's
// interpreter, any other name a path to a node executable.
package com.intellij.javascript.nodejs.interpreter

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.openapi.project.Project

class NodeJsInterpreterRef private constructor(private val referenceName: String?) {
  fun resolve(project: Project): NodeJsInterpreter? =
    if (referenceName.isNullOrEmpty() || referenceName == "project") NodeJsInterpreterManager.getInstance(project).interpreter
    else NodeJsLocalInterpreter(referenceName)

  companion object {
    @JvmStatic
    fun create(referenceName: String?): NodeJsInterpreterRef = NodeJsInterpreterRef(referenceName)
  }
}
