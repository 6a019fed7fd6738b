package examples

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.legacy.WebConsole
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.javascript.debugger.nodejs.NodeDebugConnector
import com.intellij.javascript.debugger.scripts.ScriptDirectoryInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.ThreeState
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.runBlocking
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.SourceMap
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.ValueType
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.Icon
import javax.swing.ImageIcon

// Part 014_debugger: a JavaScript debug session started through the host's debugger manager: the debug process's scripts
// tree, fed as a VM reports its scripts, its view support of frames and values, its console; and the Node.js connector
// script, looked up as a debug run looks it up.
object Part014 {
  /** A script as the VM reports it (the debugger core is the host's: the example plays the VM). */
  private class VmScript(private val url: Url, private val sourceMap: SourceMap? = null, private val line: Int = 0) : UserDataHolderBase(), Script {
    override fun getUrl() = url
    override fun getSourceMap() = sourceMap
    override fun getLine() = line
    override fun getColumn() = 0
    /**
     * Every script spans 3 lines past its start line and begins at column 0.
     */
    override fun getEndLine() = line + 3
  }

  /** The VM the example plays: a paused page whose `this` is its window, and objects with properties. */
  private val vm = object : Vm {
    override val presentableName = "page"
    // URL lookup never finds a script.
    override val scriptManager = object : ScriptManager { override fun findScriptByUrl(rawUrl: String): Script? = null }
  }

  private val callFrame = callFrame(1, 2)

  /** A frame paused at [pausedLine] and [pausedColumn] of its script. */
  private fun callFrame(pausedLine: Int, pausedColumn: Int) = object : CallFrame {
    override val functionName = "render"
    override val line = pausedLine
    override val column = pausedColumn
    override val evaluateContext = object : EvaluateContext {
      // "this" evaluates to Counter while the receiver variable is Window. The printed receiver
      // therefore tells which of the two the view support used.
      override fun evaluate(expression: String) = Promises.resolvedPromise(EvaluateResult(PrimitiveValue(ValueType.OBJECT, if (expression == "this") "Counter" else "?")))
    }
    override val receiverVariable = Promises.resolvedPromise<Variable?>(VariableImpl("this", PrimitiveValue(ValueType.OBJECT, "Window")))
  }

  private class VmObject(private val className: String, private val properties: Map<String, String> = emptyMap()) : ObjectValue {
    override fun getType() = ValueType.OBJECT
    override fun getValueString() = className
    override fun getClassName() = className
    override fun hasProperties() = ThreeState.fromBoolean(properties.isNotEmpty())
    /**
     * Only requested names present in the map come back, so "w" at the second presentation is
     * dropped.
     */
    override fun getProperties(names: List<String>, evaluateContext: EvaluateContext, obsolescent: Obsolescent) =
      Promises.resolvedPromise<List<Variable>>(names.mapNotNull { name -> properties[name]?.let { VariableImpl(name, PrimitiveValue(ValueType.NUMBER, it)) } })
  }

  private fun receiverNode(label: String) = object : XCompositeNode {
    override fun addChildren(children: XValueChildrenList, last: Boolean) =
      println("$label: " + (0 until children.size()).map { "${children.getName(it)} = ${(children.getValue(it) as VariableView).variable.value?.valueString}" })
  }

  /** The view support the debug process made as its session started, on the VM the example feeds. */
  private fun viewSupport(process: JavaScriptDebugProcess<VmConnection<Vm>>, dir: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("page.js"), "function render() {\n  return this\n}\n"))!!
    val connection = process.connection
    val support = process.viewSupport
    val frame = CallFrameView(callFrame, support, SourceInfo(file, 1, 2))
    fun scope(type: ScopeType) = object : VariableContext {
      override val viewSupport = support
      override val parent = frame
      override val scope = object : Scope { override val type = type }
    }
    val local = scope(ScopeType.LOCAL)
    val filter = support.getMemberFilter(local)
    // The two filters are compared by identity: the same instance means the filter was cached.
    println("member filter of the local scope kept while paused: ${filter === support.getMemberFilter(local)}")
    connection.debugEventDispatcher.resumed(vm)
    println("after resume a new one: ${filter !== support.getMemberFilter(local)}")
    // GLOBAL and CATCH are compared by identity to see whether both get one shared filter.
    println("global scope gets the default filter: ${support.getMemberFilter(scope(ScopeType.GLOBAL)) === support.getMemberFilter(scope(ScopeType.CATCH))}")
    for (name in listOf("count", "_jb_debug_helper", "\$_JbV8DebuggerSupport")) println("member '$name' visible: ${support.isMemberVisible(VariableImpl(name, null))}")
    for (error in listOf("TypeError", "ReferenceError", "RangeError")) {
      println("reference failing with $error shown as: ${support.transformErrorOnGetUsedReferenceValue(VmObject(error), "failed")?.valueString}")
    }
    val presentation = JavaScriptDebuggerSettings.getInstance().objectPresentation
    val node = object : XValueNode {
      override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) = presentation.renderValue { println("object shown as: $it") }
    }
    val point = VmObject("Point", mapOf("x" to "1", "y" to "2", "z" to "3"))
    // Presented once with the settings as they are, then again with object presentation on and the
    // properties x, y, w.
    support.computeObjectPresentation(point, VariableImpl("p", null), frame, node, ImageIcon())
    presentation.isEnabled = true
    presentation.propertiesToShow = listOf("x", "y", "w")
    support.computeObjectPresentation(point, VariableImpl("p", null), frame, node, ImageIcon())
    support.computeReceiverVariable(frame, callFrame, receiverNode("receiver of a plain function"))
    // The property is cleared right after, so later receiver lookups run without it.
    System.setProperty("js.debugger.use.vm.receiver", "true")
    support.computeReceiverVariable(frame, callFrame, receiverNode("receiver with js.debugger.use.vm.receiver"))
    System.clearProperty("js.debugger.use.vm.receiver")
    // paused in an arrow function of a parsed file, below a line with an error: `this` is the one the frame evaluates, not the VM's receiver
    val arrows = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("tax.js"),
      "let total = 1;\nx =      ;\nconst applyTax = (amount) => {\n  return this.rate * amount\n}\n"))!!
    val arrowFrame = callFrame(3, 2)
    support.computeReceiverVariable(CallFrameView(arrowFrame, support, SourceInfo(arrows, 3, 2)), arrowFrame, receiverNode("receiver in the arrow function applyTax"))
  }

  /**
   * Directories are walked recursively, and each file name is prefixed with its directory path.
   */
  private fun paths(directory: ScriptDirectoryInfo): List<String> = directory.childNameToInfo.values.flatMap { child ->
    if (child is ScriptDirectoryInfo) paths(child).map { "${child.name}/$it" } else listOf(child.name)
  }

  /** The scripts tree of the debug process, fed as the VM reports its scripts. */
  private fun scripts(process: JavaScriptDebugProcess<VmConnection<Vm>>) {
    val events = process.connection.debugEventDispatcher
    val page = VmScript(Urls.newFromIdea("http://h/a/b.js"))
    val inline = VmScript(Urls.newFromIdea("http://h/index.html"), line = 12)
    val bundle = VmScript(Urls.newFromIdea("http://h/dist/app.js"), object : SourceMap {
      override val sources = listOf(Urls.newFromIdea("webpack:///src/main.ts"), Urls.newFromIdea("webpack:///src/util.ts"))
    })
    val evaluated = VmScript(Urls.newFromIdea("vm:VM42"))
    val internal = VmScript(Urls.newFromIdea("node:internal/main"))
    listOf(page, inline, bundle, evaluated, internal).forEach { events.scriptAdded(vm, it) }
    println("scripts tree: ${paths(process.sourceTabManager.root)}")
    // The bundle's removal shows whether its mapped sources leave the tree with it.
    events.scriptRemoved(evaluated)
    events.scriptRemoved(bundle)
    println("after the evaluated script and the bundle are gone: ${paths(process.sourceTabManager.root)}")
  }

  /** The VM's console messages, as the debug process's printer prints them in the console of the session's tab. */
  private fun console(process: JavaScriptDebugProcess<VmConnection<Vm>>) = runBlocking {
    // console.log('') twice: an empty message is a line of its own, with its count
    for (text in listOf("GET /api/cart 200", "GET /api/cart 200", "GET /api/cart 200", "cart total: 42", "", "", "retry", "retry", "done")) {
      // Three identical requests, then two empty messages and two "retry" lines, show how
      // consecutive repeats are counted.
      process.consolePrinter.submitMessage(vm, false, text) { data -> ConsoleMessage { it.append(data) } }
    }
    val console = process.getJSConsoleView(false) as WebConsole
    println("console: ${console.lines}, its text:\n" + console.text.lines().filter { it.isNotEmpty() }.joinToString("\n") { "  $it" })
    // the page clears its console, then logs the same status again: a new line, not a repeat of the cleared one
    process.consolePrinter.clear()
    process.consolePrinter.submitMessage(vm, false, "done") { data -> ConsoleMessage { it.append(data) } }
    println("after console.clear() and \"done\" again: ${console.lines}")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val dir = Files.createTempDirectory("part014")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // a debug run of the page: the host's debugger manager starts the session with the debug process over the VM
    lateinit var process: JavaScriptDebugProcess<VmConnection<Vm>>
    // process is assigned inside start and read below. Reading it before start has run throws
    // UninitializedPropertyAccessException.
    val session = XDebuggerManager.getInstance(project).startSession(ExecutionEnvironment(Executor("Debug"), project), object : XDebugProcessStarter() {
      override fun start(session: XDebugSession) = JavaScriptDebugProcess(session, VmConnection<Vm>(vm)).also { process = it }
    })
    println("debug session started, its tab shows ${(session as XDebugSessionImpl).sessionTab?.javaClass?.simpleName}")
    scripts(process)
    viewSupport(process, dir)
    console(process)
    ProjectManager.getInstance().closeAndDispose(project)
    val plugins = Files.createTempDirectory("part014-plugins")
    // The property is set before debugConnectorPath is first read, so the lookup goes under this
    // empty directory.
    System.setProperty("idea.plugins.path", plugins.toString())
    val script = plugins.resolve("JavaScriptDebugger/ChromeConnector/nodeDebugInitializer/${NodeDebugConnector.DEBUG_CONNECTOR_FILE_NAME}")
    // The first pass runs with no connector file, and its IOException message is printed. The
    // second pass writes the file at the path the lookup expects.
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
