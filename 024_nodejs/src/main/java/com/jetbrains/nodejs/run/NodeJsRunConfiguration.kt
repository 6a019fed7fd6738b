package com.jetbrains.nodejs.run

import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.openapi.project.Project
import java.nio.file.Path

/** A Node.js run configuration, made by [NodeJsRunConfigurationType]: node with options runs a script with parameters in a working directory. */
class NodeJsRunConfiguration(override val project: Project, override var name: String) : RunConfiguration {
  var interpreterRef: NodeJsInterpreterRef = NodeJsInterpreterRef.create("project")
  var nodeOptions: String? = null
  var mainScriptFilePath: String? = null
  var applicationParameters: String? = null
  var workingDirectory: String? = null
  var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT

  /** The main script; a relative path is taken from the working directory. */
  fun findMainScriptPath(): Path? {
    // A null, empty or blank path means there is no script.
    val script = mainScriptFilePath?.takeIf { it.isNotBlank() }?.let { Path.of(it) } ?: return null
    // For example, "main.js" with working directory /w gives /w/main.js. With no working
    // directory, a relative path is returned unchanged.
    return if (script.isAbsolute) script else workingDirectory?.let { Path.of(it).resolve(script) } ?: script
  }

  /**
   * Each call builds a new state for this configuration.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = NodeJsRunProfileState(environment, this)
}
