/*
 * Finds the debugConnector.js resource that ships with the plugin and returns its path. If no
 * regular file exists there, it throws IOException.
 */
package com.intellij.javascript.debugger.nodejs

import com.intellij.idea.AppMode
import com.intellij.lang.javascript.psi.util.JSPluginPathManager
import org.jetbrains.annotations.ApiStatus
import java.io.IOException
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

object NodeDebugConnector {
  @ApiStatus.Internal
  const val DEBUG_CONNECTOR_FILE_NAME: String = "debugConnector.js"

  @get:Throws(IOException::class, InvalidPathException::class)
  val debugConnectorPath: Path
    get() {
      // The resource subdirectory depends on whether the IDE runs in dev-server mode. Only the
      // lookup location changes; the file name is the same in both cases.
      val jsPath = JSPluginPathManager.getPluginResource(NodeDebugConnector::class.java,
                                                         DEBUG_CONNECTOR_FILE_NAME, if (AppMode.isDevServer()) "javascript-debugger"
      else  "JavaScriptDebugger/ChromeConnector/nodeDebugInitializer")
      if (!Files.isRegularFile(jsPath)) {
        throw IOException("Cannot find $DEBUG_CONNECTOR_FILE_NAME")
      }
      return jsPath
    }
}
