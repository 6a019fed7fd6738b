package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceMap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class SourceTabManagerTest {
  @TempDir
  lateinit var dir: Path

  private class TestScript(override val url: Url, override val sourceMap: SourceMap? = null) : Script {
    override val line = 0
    override val column = 0
    override val endLine = 5
  }

  private fun ScriptDirectoryInfo.paths(): List<String> = childNameToInfo.values.flatMap { child ->
    if (child is ScriptDirectoryInfo) child.paths().map { "${child.name}/$it" } else listOf(child.name)
  }

  @Test
  fun `scripts are grouped by host and folders, mapped sources replace the script, empty groups go`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val scope = CoroutineScope(Dispatchers.Default)
    try {
      val manager = SourceTabManager(JavaScriptDebugProcess(XDebugSessionImpl(project), Unit), scope)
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
