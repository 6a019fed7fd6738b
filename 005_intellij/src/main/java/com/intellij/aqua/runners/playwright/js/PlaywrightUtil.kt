/*
 * Saves, restores and checks Playwright run settings, and finds the script that starts the
 * Playwright package. writeXml and readXml share the tag names below, so a tag changed in one must
 * change in the other. Optional values are skipped on write and come back as empty strings on
 * read. checkRunConfiguration runs its checks in order and stops at the first one that throws.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.testing.JsTestConfigurationUtil
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.io.FileUtil
import org.jdom.Element
import java.nio.file.Path

object PlaywrightUtil {

  /**
   * These tag names key each setting in the saved element, so renaming one drops that value from
   * configurations saved earlier.
   */
  private const val TAG__CONFIG_FILE = "config"
  private const val TAG__NODE_INTERPRETER = "node-interpreter"
  private const val TAG__NODE_OPTIONS = "node-options"
  private const val TAG__PLAYWRIGHT_PACKAGE = "playwright-package"
  private const val TAG__WORKING_DIR = "working-dir"
  private const val TAG__CLI_OPTIONS = "cli-options"

  private const val PLAYWRIGHT_PACKAGE_NAME = "@playwright/test"

  /**
   * readXml uses this descriptor to turn a stored path back into a NodePackage.
   */
  internal val PKG_DESCRIPTOR: NodePackageDescriptor = NodePackageDescriptor(PLAYWRIGHT_PACKAGE_NAME)

  @Throws(ExecutionException::class)
  fun getPlaywrightMainJsFile(pkg: NodePackage): Path {
    // The binary name is guessed from the package itself, with ./index.mjs passed as the second
    // argument; a null result becomes an ExecutionException naming the package.
    val binaryName = PackageJsonUtil.guessDefaultBinaryNameOfDependency(pkg)
    val file = pkg.findBinFilePath(binaryName, "./index.mjs")
    if (file != null) {
      return file
    }
    throw ExecutionException(
      JavaScriptBundle.message("node.package.cannot.find.bin.file.dialog.message", pkg.name))
  }

  fun writeXml(element: Element, settings: PlaywrightRunSettings) {
    // An empty config path writes no tag. Paths are stored with forward slashes, so
    // C:\proj\pw.config.ts is saved as C:/proj/pw.config.ts.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.writeValue(
        element, TAG__CONFIG_FILE, FileUtil.toSystemIndependentName(settings.configFilePath))
    }
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_INTERPRETER,
                                       settings.interpreterRef.referenceName)
    JsTestConfigurationUtil.writeValue(element, TAG__NODE_OPTIONS,
                                       settings.nodeOptions)

    // No tag is written when no package is chosen, so readXml keeps the builder's default.
    settings.frameworkPackage?.let {
      JsTestConfigurationUtil.writeValue(
        element, TAG__PLAYWRIGHT_PACKAGE, it.systemIndependentPath)
    }

    JsTestConfigurationUtil.writeValue(
      element, TAG__WORKING_DIR, FileUtil.toSystemIndependentName(settings.workingDir))
    if (!settings.cliOptions.isEmpty()) {
      JsTestConfigurationUtil.writeValue(element, TAG__CLI_OPTIONS, settings.cliOptions)
    }
    // Environment variables and scope add their own children to the same element and are read back
    // by their own readExternal.
    settings.envData.writeExternal(element)
    settings.scope.writeExternal(element)
  }

  fun readXml(element: Element): PlaywrightRunSettings {
    val builder = PlaywrightRunSettings.Builder()

    // A missing tag becomes an empty string, matching the values writeXml skips when empty.
    builder.configFilePath = JsTestConfigurationUtil.readValue(element, TAG__CONFIG_FILE) ?: ""
    builder.interpreterRef = NodeJsInterpreterRef.create(
      JsTestConfigurationUtil.readValue(element, TAG__NODE_INTERPRETER))
    builder.nodeOptions = JsTestConfigurationUtil.readValue(element, TAG__NODE_OPTIONS) ?: ""

    // The package is set only when the tag is present.
    JDOMExternalizerUtil.readCustomField(element, TAG__PLAYWRIGHT_PACKAGE)?.let {
      builder.frameworkPackage = PKG_DESCRIPTOR.createPackage(it)
    }

    builder.workingDir = JsTestConfigurationUtil.readValue(element,
                                                           TAG__WORKING_DIR) ?: ""

    builder.cliOptions = JsTestConfigurationUtil.readValue(element,
                                                           TAG__CLI_OPTIONS) ?: ""
    builder.envData = EnvironmentVariablesData.readExternal(element)
    builder.scope = JsTestRunScope.readExternal(element)

    return builder.build()
  }

  @Throws(RuntimeConfigurationException::class)
  fun checkRunConfiguration(configuration: PlaywrightRunConfiguration) {
    val settings = configuration.settings

    // An empty config path is allowed and skips validation, while the working directory is always
    // validated.
    if (settings.configFilePath.isNotEmpty()) {
      JsTestConfigurationUtil.validatePath(false, "configuration file", settings.configFilePath)
    }
    JsTestConfigurationUtil.validatePath(true, "working directory", settings.workingDir)
    NodeInterpreterUtil.checkForRunConfiguration(settings.interpreterRef.resolve(configuration.project))
    // The package comes from getOrDetectPackage and must validate as @playwright/test.
    configuration.getOrDetectPackage().validateForRunConfiguration(PLAYWRIGHT_PACKAGE_NAME)
    settings.scope.validateForRunConfiguration(false)
  }
}
