/*
 * Checks how NodeJsTestRunnerTypeScriptLoader parses loader names and scans node options for a
 * loader flag. It also checks that NodeJsTestRunnerUtils writes settings to a JDOM element and
 * reads them back, giving defaults where tags are missing.
 */
package com.jetbrains.nodejs.testRunner

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.testing.runScope.JsTestRunScope
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NodeJsTestRunnerTest {
  @Test
  fun `unknown loader names give the default`() {
    // "x" is no loader name, so MANUAL_SETUP_IN_NODE_OPTION, the default, comes back; "TSX"
    // matches an entry's name exactly.
    assertEquals(NodeJsTestRunnerTypeScriptLoader.MANUAL_SETUP_IN_NODE_OPTION, NodeJsTestRunnerTypeScriptLoader.valueOfOrDefault("x"))
    assertEquals(NodeJsTestRunnerTypeScriptLoader.TSX, NodeJsTestRunnerTypeScriptLoader.valueOfOrDefault("TSX"))
  }

  @Test
  fun `loaders in node options are found alone or with a value`() {
    // A flag counts on its own, with its value after "=" as in --import=tsx, or with the value as
    // the next word as in -r ts-node/register.
    assertTrue(NodeJsTestRunnerTypeScriptLoader.hasLoaderInNodeOptions("--import=tsx"))
    assertTrue(NodeJsTestRunnerTypeScriptLoader.hasLoaderInNodeOptions("--inspect -r ts-node/register"))
    // A longer flag that starts like a loader flag (--importx, --requirement) doesn't count, and
    // neither does -r in quotes joined to other text.
    assertFalse(NodeJsTestRunnerTypeScriptLoader.hasLoaderInNodeOptions("--importx --requirement \"-r\"x"))
  }

  @Test
  fun `settings survive the XML round trip, missing tags read as defaults`() {
    val settings = NodeJsTestRunnerRunSettings.Builder()
      .setInterpreterRef(NodeJsInterpreterRef.create("/usr/bin/node"))
      .setNodeOptions("--inspect")
      .setWorkingDir("C:\\work")
      .setLanguage(NodeJsTestRunnerLanguageSetting.TYPESCRIPT)
      .setTypeScriptLoader(NodeJsTestRunnerTypeScriptLoader.TSX)
      .setEnvData(EnvironmentVariablesData.create(mapOf("A" to "1"), true))
      .setScope(JsTestRunScope(JsTestRunScope.Kind.TEST_FILE, "/work/a.test.ts"))
      .build()
    val element = Element("configuration")
    NodeJsTestRunnerUtils.writeXml(element, settings)
    // Reading back turns the backslash in the working directory into a forward slash, hence the
    // copy with "C:/work"; every other field must come back equal.
    assertEquals(settings.copy(workingDir = "C:/work"), NodeJsTestRunnerUtils.readXml(element))
    // An element with no child tags reads as the defaults.
    val empty = NodeJsTestRunnerUtils.readXml(Element("configuration"))
    assertEquals(NodeJsTestRunnerLanguageSetting.DEFAULT, empty.language)
    assertEquals(NodeJsTestRunnerTypeScriptLoader.DEFAULT, empty.typeScriptLoader)
    assertEquals("", empty.nodeOptions)
  }
}
