/*
 * Checks how NodeDebugConnector finds its connector script under the plugins path given by the
 * idea.plugins.path system property.
 */
package com.intellij.javascript.debugger.nodejs

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

class NodeDebugConnectorTest {
  @TempDir
  lateinit var plugins: Path

  @Test
  fun `the connector script is found in the plugin's folder, else an IOException`() {
    System.setProperty("idea.plugins.path", plugins.toString())
    // With the folder still empty the script is missing, so reading the path throws IOException.
    assertThrows(IOException::class.java) { NodeDebugConnector.debugConnectorPath }
    val script = plugins.resolve("JavaScriptDebugger/ChromeConnector/nodeDebugInitializer/debugConnector.js")
    Files.createDirectories(script.parent)
    Files.writeString(script, "")
    // Once an empty file sits at that relative path, the property returns exactly that path.
    assertEquals(script, NodeDebugConnector.debugConnectorPath)
  }
}
