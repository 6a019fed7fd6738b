package examples

import com.intellij.javascript.debugger.nodejs.NodeDebugConnector
import java.io.IOException
import java.nio.file.Files

// Part 014_debugger: the JavaScript debugger's Node.js connector script, looked up as a debug run looks it up.
object Part014 {
  @JvmStatic
  fun main(args: Array<String>) {
    val plugins = Files.createTempDirectory("part014-plugins")
    System.setProperty("idea.plugins.path", plugins.toString())
    val script = plugins.resolve("JavaScriptDebugger/ChromeConnector/nodeDebugInitializer/${NodeDebugConnector.DEBUG_CONNECTOR_FILE_NAME}")
    for (installed in listOf(false, true)) {
      if (installed) {
        Files.createDirectories(script.parent)
        Files.writeString(script, "// the connector Node loads with --require\n")
      }
      try {
        println("debug connector (installed: $installed): ${NodeDebugConnector.debugConnectorPath}")
      }
      catch (e: IOException) {
        println("debug connector (installed: $installed): ${e.message}")
      }
    }
  }
}
