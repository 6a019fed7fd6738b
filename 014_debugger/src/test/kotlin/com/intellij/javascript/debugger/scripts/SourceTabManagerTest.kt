package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.jetbrains.debugger.Script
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

  private class TestScript(private val url: Url, private val sourceMap: SourceMap? = null) : UserDataHolderBase(), Script {
    override fun getUrl() = url
    override fun getSourceMap() = sourceMap
    override fun getLine() = 0
    override fun getColumn() = 0
    override fun getEndLine() = 5
  }

  private fun ScriptDirectoryInfo.paths(): List<String> = childNameToInfo.values.flatMap { child ->
    if (child is ScriptDirectoryInfo) child.paths().map { "${child.name}/$it" } else listOf(child.name)
  }

  @Test
  fun `scripts are grouped by host and folders, mapped sources replace the script, empty groups go`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val scope = CoroutineScope(Dispatchers.Default)
    try {
      val manager = SourceTabManager(JavaScriptDebugProcess(XDebugSessionImpl(project), VmConnection<Vm>()), scope)
      val page = TestScript(Urls.newFromIdea("http://h/a/b.js"))
      val bundle = TestScript(Urls.newFromIdea("http://h/dist/app.js"), object : SourceMap {
        override val sources = listOf(Urls.newFromIdea("webpack:///src/x.ts"))
      })
      val evaluated = TestScript(Urls.newFromIdea("vm:VM12"))
      listOf(page, bundle, evaluated).forEach(manager::addScript)
      assertEquals(listOf("evaluated/vm:VM12", "http://h/a/b.js", "webpack:///src/x.ts"), manager.root.paths().sorted())
      manager.removeScript(evaluated)
      manager.removeScript(page)
      assertEquals(listOf("webpack:///src/x.ts"), manager.root.paths())
    }
    finally {
      scope.cancel()
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
