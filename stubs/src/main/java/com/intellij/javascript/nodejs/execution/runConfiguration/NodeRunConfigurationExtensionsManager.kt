// Stand-in for the Node.js plugin's run-configuration extensions: none are installed, so a launch session adds no node
// options and no debug actions.
package com.intellij.javascript.nodejs.execution.runConfiguration

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.openapi.actionSystem.AnAction

class NodeRunConfigurationExtensionsManager private constructor() {
  class LaunchSession internal constructor(val extensions: List<Any>) {
    val runDebugActions: List<AnAction> get() = emptyList()

    fun addNodeOptionsTo(targetRun: NodeTargetRun) {}

    fun onProcessCreated(processHandler: ProcessHandler) {}
  }

  fun createLaunchSession(configuration: Any, environment: ExecutionEnvironment): LaunchSession = LaunchSession(emptyList())

  companion object {
    private val instance = NodeRunConfigurationExtensionsManager()

    @JvmStatic
    fun getInstance(): NodeRunConfigurationExtensionsManager = instance
  }
}
