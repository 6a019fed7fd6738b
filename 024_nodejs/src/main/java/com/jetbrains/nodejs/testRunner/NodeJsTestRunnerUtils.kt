/*
 * Saves Node.js test runner settings to a JDOM element and reads them back. Each scalar setting
 * goes into its own child tag. Environment variables and run scope are written by their own
 * serializers. readXml rebuilds the settings through the builder and accepts missing tags, so an
 * element that lacks some of them still loads.
 */
package com.jetbrains.nodejs.testRunner

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.testing.JsTestConfigurationUtil
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.openapi.util.io.FileUtil
import org.jdom.Element

internal object NodeJsTestRunnerUtils {

  private const val TAG__NODE_INTERPRETER = "node-interpreter"
  private const val TAG__NODE_OPTIONS = "node-options"
  private const val TAG__WORKING_DIR = "working-dir"
  private const val TAG__LANGUAGE = "language"
  private const val TAG__TYPESCRIPT_LOADER = "typescript-loader"

  fun writeXml(element: Element, settings: NodeJsTestRunnerRunSettings) {
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_INTERPRETER, settings.interpreterRef.referenceName)
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_OPTIONS, settings.nodeOptions)
    // Stored with forward slashes so the saved path does not depend on the host's separator.
    JsTestConfigurationUtil.writeValue(element, TAG__WORKING_DIR, FileUtil.toSystemIndependentName(settings.workingDir))
    JsTestConfigurationUtil.writeValue(element, TAG__LANGUAGE, settings.language.name)
    JsTestConfigurationUtil.writeValue(element, TAG__TYPESCRIPT_LOADER, settings.typeScriptLoader.name)
    settings.envData.writeExternal(element)
    settings.scope.writeExternal(element)
  }

  fun readXml(element: Element): NodeJsTestRunnerRunSettings {
    val builder = NodeJsTestRunnerRunSettings.Builder()
    builder.setInterpreterRef(NodeJsInterpreterRef.create(JsTestConfigurationUtil.readValue(element, TAG__NODE_INTERPRETER)))
    // A missing tag gives an empty string rather than null, for both the options and the working
    // directory.
    builder.setNodeOptions(JsTestConfigurationUtil.readValue(element, TAG__NODE_OPTIONS) ?: "")
    builder.setWorkingDir(JsTestConfigurationUtil.readValue(element, TAG__WORKING_DIR) ?: "")
    builder.setLanguage(NodeJsTestRunnerLanguageSetting.valueOfOrDefault(JsTestConfigurationUtil.readValue(element, TAG__LANGUAGE) ?: ""))
    // A missing or unknown loader name becomes "" and then resolves to
    // NodeJsTestRunnerTypeScriptLoader.DEFAULT.
    builder.setTypeScriptLoader(NodeJsTestRunnerTypeScriptLoader.valueOfOrDefault(JsTestConfigurationUtil.readValue(element, TAG__TYPESCRIPT_LOADER) ?: ""))
    builder.setEnvData(EnvironmentVariablesData.readExternal(element))
    builder.setScope(JsTestRunScope.readExternal(element))
    return builder.build()
  }
}
