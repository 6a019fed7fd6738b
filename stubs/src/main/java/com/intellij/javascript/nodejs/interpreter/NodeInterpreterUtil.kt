// Stand-in for the Node.js plugin's interpreter checks of a run configuration.
package com.intellij.javascript.nodejs.interpreter

import com.intellij.execution.configurations.RuntimeConfigurationException

object NodeInterpreterUtil {
  @JvmStatic
  @Throws(RuntimeConfigurationException::class)
  fun checkForRunConfiguration(interpreter: NodeJsInterpreter?) {
    if (interpreter == null) throw RuntimeConfigurationException("Node.js interpreter is not configured")
    interpreter.validate(null)?.let { throw RuntimeConfigurationException(it) }
  }
}
