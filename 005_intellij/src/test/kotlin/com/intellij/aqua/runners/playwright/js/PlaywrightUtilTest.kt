/*
 * Checks how PlaywrightUtil stores run settings in a configuration XML element and how it checks a
 * run configuration. The round-trip tests write settings into a fresh element and read them back,
 * so each sees only what writeXml put there. The working-directory test opens a real project in a
 * temporary folder and disposes of it in finally, so a failed assertion does not leave the project
 * open.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.openapi.project.ProjectManager
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PlaywrightUtilTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `settings survive the XML round trip`() {
    val builder = PlaywrightRunSettings.Builder()
    // This backslash path is expected back with forward slashes, so reading or writing normalizes
    // separators.
    builder.configFilePath = "C:\\p\\playwright.config.ts"
    builder.nodeOptions = "--inspect"
    builder.frameworkPackage = NodePackage("/p/node_modules/@playwright/test")
    builder.workingDir = "/p"
    builder.envData = EnvironmentVariablesData.create(mapOf("CI" to "1"), false)
    // Scope and environment data are compared with assertEquals against newly read objects, so
    // they must compare by value for the round trip to pass.
    builder.scope = JsTestRunScope(JsTestRunScope.Kind.TEST, "/p/a.spec.ts", listOf("suite", "test"))
    val element = Element("configuration")
    PlaywrightUtil.writeXml(element, builder.build())
    val read = PlaywrightUtil.readXml(element)
    assertEquals("C:/p/playwright.config.ts", read.configFilePath)
    assertEquals("--inspect", read.nodeOptions)
    assertEquals("/p/node_modules/@playwright/test", read.frameworkPackage!!.systemIndependentPath)
    assertEquals(builder.envData, read.envData)
    assertEquals(builder.scope, read.scope)
  }

  @Test
  fun `empty values write no tags and read back empty`() {
    val element = Element("configuration")
    // A builder with nothing set writes neither a config nor a cli-options child, and reading the
    // element back gives an empty config path and no framework package.
    PlaywrightUtil.writeXml(element, PlaywrightRunSettings.Builder().build())
    assertNull(element.getChild("config"))
    assertFalse(element.getChild("cli-options") != null)
    val read = PlaywrightUtil.readXml(element)
    assertEquals("", read.configFilePath)
    assertNull(read.frameworkPackage)
  }

  @Test
  fun `a missing working directory fails the check`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val settings = PlaywrightRunSettings.Builder().apply { workingDir = dir.resolve("missing").toString() }.build()
      // The check must throw, and its message must name the missing folder's full path.
      val error = assertThrows(RuntimeConfigurationException::class.java) { PlaywrightUtil.checkRunConfiguration(PlaywrightRunConfiguration(project, settings)) }
      assertEquals("No such working directory: ${dir.resolve("missing")}", error.message)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
