// Stand-in for the Node.js plugin's NODE_PATH helper: a folder put first on the NODE_PATH of a run's environment.
package com.intellij.javascript.nodejs.reference

import com.intellij.execution.configuration.EnvironmentVariablesData
import java.io.File

object NodePathManager {
  @JvmStatic
  fun prependPath(envData: EnvironmentVariablesData, path: String): EnvironmentVariablesData {
    val nodePath = listOfNotNull(path, envData.envs["NODE_PATH"]?.takeIf { it.isNotEmpty() }).joinToString(File.pathSeparator)
    return EnvironmentVariablesData.create(envData.envs + ("NODE_PATH" to nodePath), envData.isPassParentEnvs)
  }
}
