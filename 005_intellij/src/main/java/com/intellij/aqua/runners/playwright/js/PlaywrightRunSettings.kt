/*
 * Holds the settings of a Playwright test run as an immutable data class, made by setting the
 * fields of a mutable Builder and calling build.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScope

/** The settings of a Playwright test run; made by [Builder]. */
data class PlaywrightRunSettings(val configFilePath: String,
                                 val interpreterRef: NodeJsInterpreterRef,
                                 val nodeOptions: String,
                                 val frameworkPackage: NodePackage?,
                                 val workingDir: String,
                                 val cliOptions: String,
                                 val envData: EnvironmentVariablesData,
                                 val scope: JsTestRunScope) {
  /**
   * Every field has a default, so build works with none set: empty paths and options, no package,
   * the default environment and all tests.
   */
  class Builder {
    var configFilePath: String = ""
    var interpreterRef: NodeJsInterpreterRef = NodeJsInterpreterRef.create("project")
    var nodeOptions: String = ""
    var frameworkPackage: NodePackage? = null
    var workingDir: String = ""
    var cliOptions: String = ""
    var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT
    var scope: JsTestRunScope = JsTestRunScope.ALL

    /**
     * Takes the builder's current values; assigning to a builder field afterwards does not change
     * settings already built.
     */
    fun build(): PlaywrightRunSettings =
      PlaywrightRunSettings(configFilePath, interpreterRef, nodeOptions, frameworkPackage, workingDir, cliOptions, envData, scope)
  }
}
