/*
 * Tests how a SourceTabManager builds the scripts tree from the VM's scriptAdded and scriptRemoved
 * events and prunes it as scripts go. Events go through the connection's dispatcher and reach the
 * manager through the listener that sessionInitialized adds.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.startDebugProcess
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.SourceMap
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class SourceTabManagerTest {
  @TempDir
  lateinit var dir: Path

  private val vm = object : Vm {
    override val presentableName = "page"
    override val scriptManager = object : ScriptManager { override fun findScriptByUrl(rawUrl: String) = null }
  }

  /**
   * A script with a fixed URL and an optional source map; UserDataHolderBase supplies the user
   * data calls getVmFile makes on a script.
   */
  private class TestScript(private val url: Url, private val sourceMap: SourceMap? = null) : UserDataHolderBase(), Script {
    override fun getUrl() = url
    override fun getSourceMap() = sourceMap
    override fun getLine() = 0
    override fun getColumn() = 0
    override fun getEndLine() = 5
  }

  /**
   * Flattens the tree to paths: each folder's name and a slash go before every path below it,
   * while a file gives its own name; a group evaluated holding vm:VM12 gives evaluated/vm:VM12.
   */
  private fun ScriptDirectoryInfo.paths(): List<String> = childNameToInfo.values.flatMap { child ->
    if (child is ScriptDirectoryInfo) child.paths().map { "${child.name}/$it" } else listOf(child.name)
  }

  @Test
  fun `the VM's scripts are grouped by host and folders, mapped sources replace the script, empty groups go`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val connection = VmConnection<Vm>()
      val manager = startDebugProcess(project, connection).sourceTabManager
      val events = connection.debugEventDispatcher
      val page = TestScript(Urls.newFromIdea("http://h/a/b.js"))
      val bundle = TestScript(Urls.newFromIdea("http://h/dist/app.js"), object : SourceMap {
        override val sources = listOf(Urls.newFromIdea("webpack:///src/x.ts"))
      })
      val evaluated = TestScript(Urls.newFromIdea("vm:VM12"))
      // A nameless script: the assertion below shows it gets no entry in the tree.
      val nameless = TestScript(Urls.newUnparsable(""))
      listOf(page, bundle, evaluated, nameless).forEach { events.scriptAdded(vm, it) }
      // The bundle's own URL is absent, since its mapped webpack source stands in its place; the
      // paths are sorted because child order follows the map, not the adding.
      assertEquals(listOf("evaluated/vm:VM12", "http://h/a/b.js", "webpack:///src/x.ts"), manager.root.paths().sorted())
      events.scriptRemoved(evaluated)
      events.scriptRemoved(nameless)
      events.scriptRemoved(page)
      // Removing the evaluated, nameless and page scripts leaves only the mapped source, and the
      // groups and folders left empty are dropped rather than kept as bare nodes.
      assertEquals(listOf("webpack:///src/x.ts"), manager.root.paths())
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
