package com.intellij.javascript.debugger

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.javascript.debugger.console.legacy.LegacyConsolePrinter
import com.intellij.javascript.debugger.console.legacy.WebConsole
import com.intellij.javascript.debugger.scripts.SourceTabManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import java.util.concurrent.ConcurrentHashMap

/**
 * The debug process of a JavaScript VM connection [C]: its session, its console and the files its scripts stand for; as
 * its session starts it makes its parts: the view support of the frames and values, the tree of the VM's scripts, the
 * printer of the console.
 */
open class JavaScriptDebugProcess<C : VmConnection<*>>(@get:JvmName("xDebugSession") val session: XDebugSession, val connection: C) : XDebugProcess(session) {
  /**
   * Volatile so that a view set on one thread is seen by readers on others.
   */
  @Volatile
  private var consoleView: ConsoleView? = null

  /** Files found for script URLs that are no local paths (the VM's sources once downloaded). */
  private val resolvedFiles = ConcurrentHashMap<Url, VirtualFile>()

  /** The scope of the session's background work. */
  val sessionScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /**
   * Null while the connection has no VM.
   */
  val mainVm: Vm? get() = connection.vm

  /**
   * Set in sessionInitialized; reading these earlier throws UninitializedPropertyAccessException.
   */
  lateinit var viewSupport: JavaScriptDebuggerViewSupport
    private set
  lateinit var sourceTabManager: SourceTabManager
    private set
  lateinit var consolePrinter: ConsolePrinter
    private set

  override fun sessionInitialized() {
    viewSupport = JavaScriptDebuggerViewSupport(this)
    sourceTabManager = SourceTabManager(this, sessionScope)
    consolePrinter = LegacyConsolePrinter(this, ConsolePrinterSettings())
    // Added only after sourceTabManager exists, since the callbacks use it.
    connection.addDebugListener(object : DebugEventListener {
      // Scripts the VM adds or removes go straight to the script tree.
      override fun scriptAdded(vm: Vm, script: Script) = sourceTabManager.addScript(script)

      override fun scriptRemoved(script: Script) = sourceTabManager.removeScript(script)
    })
  }

  /** The console of the session's tab: the VM's console. */
  override fun createConsole(): ExecutionConsole = WebConsole().also { setJSConsoleView(it) }

  /** Called by the session's UI once the console exists. */
  fun setJSConsoleView(view: ConsoleView?) {
    // A null view clears the console.
    consoleView = view
  }

  /** The console the VM's messages go to; null until the session's UI made it. */
  fun getJSConsoleView(notifyEdited: Boolean): ConsoleView? = consoleView

  /** The console was cleared: the messages counted so far are gone. */
  open fun consoleCleared() {}

  /** The file a script stands for: one resolved before, else the local file of its path. */
  fun findFile(script: Script): VirtualFile? =
    resolvedFiles[script.url] ?: script.url.takeIf { it.isInLocalFileSystem }?.let { LocalFileSystem.getInstance().findFileByPath(it.path) }

  /**
   * A later save for the same URL replaces the earlier file, and findFile prefers it to the URL's
   * local path.
   */
  fun saveResolvedFile(url: Url, file: VirtualFile) {
    resolvedFiles[url] = file
  }

  /**
   * Null when no file is found for the script; line and column pass through unchanged.
   */
  fun getSourceInfo(functionName: String?, script: Script, line: Int, column: Int): SourceInfo? =
    findFile(script)?.let { SourceInfo(it, line, column) }

  /** A script of an installed package, not of the project. */
  fun isLibraryFile(script: Script?, sourceInfo: SourceInfo): Boolean = "/node_modules/" in sourceInfo.file.path

  /** The source name of a member the VM reports: its name. */
  open fun normalizeMemberName(name: String): String = name
}
