package examples

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.nodejs.NodeDebugConnector
import com.intellij.javascript.debugger.scripts.ScriptDirectoryInfo
import com.intellij.javascript.debugger.scripts.SourceTabManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceMap
import java.io.IOException
import java.nio.file.Files

// Part 014_debugger: the JavaScript debugger's scripts tree, fed as a VM reports its scripts, and its Node.js connector
// script, looked up as a debug run looks it up.
object Part014 {
  /** A script as the VM reports it (the debugger core is the host's: the example plays the VM). */
  private class VmScript(override val url: Url, override val sourceMap: SourceMap? = null, override val line: Int = 0) : Script {
    override val column = 0
    override val endLine = line + 3
  }

  private fun paths(directory: ScriptDirectoryInfo): List<String> = directory.childNameToInfo.values.flatMap { child ->
    if (child is ScriptDirectoryInfo) paths(child).map { "${child.name}/$it" } else listOf(child.name)
  }

  private fun scripts() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part014").toString())!!
    val scope = CoroutineScope(Dispatchers.Default)
    val manager = SourceTabManager(JavaScriptDebugProcess(XDebugSessionImpl(project), "ws://127.0.0.1:9229"), scope)
    val page = VmScript(Urls.newFromIdea("http://h/a/b.js"))
    val inline = VmScript(Urls.newFromIdea("http://h/index.html"), line = 12)
    val bundle = VmScript(Urls.newFromIdea("http://h/dist/app.js"), object : SourceMap {
      override val sources = listOf(Urls.newFromIdea("webpack:///src/main.ts"), Urls.newFromIdea("webpack:///src/util.ts"))
    })
    val evaluated = VmScript(Urls.newFromIdea("vm:VM42"))
    val internal = VmScript(Urls.newFromIdea("node:internal/main"))
    listOf(page, inline, bundle, evaluated, internal).forEach(manager::addScript)
    println("scripts tree: ${paths(manager.root)}")
    manager.removeScript(evaluated)
    manager.removeScript(bundle)
    println("after the evaluated script and the bundle are gone: ${paths(manager.root)}")
    scope.cancel()
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @JvmStatic
  fun main(args: Array<String>) {
    scripts()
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
    ApplicationManager.getApplication().dispose()
  }
}
