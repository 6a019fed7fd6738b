/*
 * Tests the legacy console printer against a WebConsole: once through a full debug session, once
 * with a bare session whose tab is set by hand. The second test shows messages are held while
 * there is no console or session tab, then come out in submission order, with runs of equal data
 * folded into one line with a count.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.javascript.debugger.startDebugProcess
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.runBlocking
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LegacyConsolePrinterTest {
  @TempDir
  lateinit var dir: Path

  private val vm = object : Vm {
    override val presentableName = "node"
    override val scriptManager = object : ScriptManager { override fun findScriptByUrl(rawUrl: String) = null }
  }

  /**
   * Submits text as the message data, so equal texts count as repeats under the default settings,
   * which compare data with ==.
   */
  private suspend fun LegacyConsolePrinter.log(text: String) = submitMessage(vm, false, text) { data -> ConsoleMessage { it.append(data) } }

  @Test
  fun `the printer of a started debug session prints into the console of its tab`() = runBlocking {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val process = startDebugProcess(project, VmConnection(vm))
      process.consolePrinter.submitMessage(vm, false, "hello") { data -> ConsoleMessage { it.append(data) } }
      // getJSConsoleView returns the console last set through setJSConsoleView, which
      // createConsole calls with the WebConsole it makes.
      assertEquals(listOf("hello"), (process.getJSConsoleView(false) as WebConsole).lines)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  @Test
  fun `messages wait for the console, then print in submission order, each keeping its repeat count, an empty one too, none across a clear`() = runBlocking {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      // A session built by hand with no tab yet.
      val session = XDebugSessionImpl(project)
      val process = JavaScriptDebugProcess(session, VmConnection(vm))
      val printer = LegacyConsolePrinter(process, ConsolePrinterSettings())
      printer.log("first")
      printer.log("second")
      val console = WebConsole()
      process.setJSConsoleView(console)
      printer.log("third")
      // Even with a console set, nothing shows until the session has a tab.
      assertEquals(emptyList<String>(), console.lines)
      session.sessionTab = "Debug"
      // Three equal messages become one line fourth (x3); the two empty ones below become (x2),
      // since an empty message is still a line.
      printer.log("fourth")
      printer.log("fourth")
      printer.log("fourth")
      printer.log("")
      printer.log("")
      printer.log("fifth")
      assertEquals(listOf("first", "second", "third", "fourth (x3)", " (x2)", "fifth"), console.lines)
      // The console text holds one line per message, each ended by a newline, repeats shown with
      // their count.
      assertEquals("first\nsecond\nthird\nfourth (x3)\n (x2)\nfifth\n", console.text)
      // after a clear, a message equal to the last one before it is a new line, not a repeat
      printer.clear()
      printer.log("fifth")
      assertEquals(listOf("fifth"), console.lines)
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
