/*
 * Holds everything a Node.js test-runner run needs as one immutable value, built step by step by
 * the nested Builder, whose setters each return the builder so calls can be chained. Fields left
 * unset keep the builder's defaults: Builder().build() gives the "project" interpreter reference,
 * empty node options and working directory, the default language and TypeScript loader, the
 * default environment and the ALL scope.
 */
package com.jetbrains.nodejs.testRunner

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.testing.runScope.JsTestRunScope

/** The settings of a Node.js test-runner run; made by [Builder]. */
internal data class NodeJsTestRunnerRunSettings(val interpreterRef: NodeJsInterpreterRef,
                                                val nodeOptions: String,
                                                val workingDir: String,
                                                val language: NodeJsTestRunnerLanguageSetting,
                                                val typeScriptLoader: NodeJsTestRunnerTypeScriptLoader,
                                                val envData: EnvironmentVariablesData,
                                                val scope: JsTestRunScope) {
  /**
   * build() copies the current values into a new settings object, so setters called later change
   * only settings built afterwards.
   */
  class Builder {
    private var interpreterRef = NodeJsInterpreterRef.create("project")
    private var nodeOptions = ""
    private var workingDir = ""
    private var language = NodeJsTestRunnerLanguageSetting.DEFAULT
    private var typeScriptLoader = NodeJsTestRunnerTypeScriptLoader.DEFAULT
    private var envData = EnvironmentVariablesData.DEFAULT
    private var scope = JsTestRunScope.ALL

    fun setInterpreterRef(value: NodeJsInterpreterRef) = apply { interpreterRef = value }
    fun setNodeOptions(value: String) = apply { nodeOptions = value }
    fun setWorkingDir(value: String) = apply { workingDir = value }
    fun setLanguage(value: NodeJsTestRunnerLanguageSetting) = apply { language = value }
    fun setTypeScriptLoader(value: NodeJsTestRunnerTypeScriptLoader) = apply { typeScriptLoader = value }
    fun setEnvData(value: EnvironmentVariablesData) = apply { envData = value }
    fun setScope(value: JsTestRunScope) = apply { scope = value }

    fun build() = NodeJsTestRunnerRunSettings(interpreterRef, nodeOptions, workingDir, language, typeScriptLoader, envData, scope)
  }
}
