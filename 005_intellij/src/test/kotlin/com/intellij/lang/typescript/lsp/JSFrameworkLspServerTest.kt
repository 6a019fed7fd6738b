/*
 * Checks how a framework's language server and TypeScript services are started and how their
 * answers reach the editor. A single activation rule drives every test: it accepts .vue files,
 * treats every project as its context and always counts as enabled. It also names the server
 * package and the tsserver plugin package to look for under node_modules. The provider built on
 * that rule decides, for each opened file, whether a server starts. The tests run a started server
 * process, route highlighting and quick info through an LSP script, load a tsserver plugin, and
 * turn a raw diagnostic into an annotation error.
 */
package com.intellij.lang.typescript.lsp

import com.google.gson.Gson
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.lang.typescript.compiler.languageService.frameworks.DownloadableTypeScriptServicePlugin
import com.intellij.lang.typescript.compiler.languageService.frameworks.PluggableTypeScriptService
import com.intellij.lang.typescript.compiler.typeScriptServicePath
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.LspServerDescriptor
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.platform.lsp.api.LspServerSupportProvider
import com.intellij.platform.lsp.impl.highlighting.DiagnosticAndQuickFixes
import com.intellij.psi.PsiManager
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JPanel

/** The framework LSP servers as a framework plugin makes them: a server package for .vue files. */
class JSFrameworkLspServerTest {
  @TempDir
  lateinit var dir: Path

  /**
   * lazy, so the project opens in the TempDir only on first use, after JUnit has injected dir.
   */
  private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.toString())!! }

  /**
   * LspServerLoader names the package and entry script expected under node_modules; TSPluginLoader
   * names the tsserver plugin package and its entry file.
   */
  private val rule = object : JSServiceSetActivationRule(LspServerLoader("fake-language-server", "bin/server.js"), TSPluginLoader("fake-ts-plugin", "index.js")) {
    override fun isFileAcceptableForLspServer(file: VirtualFile) = file.extension == "vue"
    override fun isProjectContext(project: Project, context: VirtualFile) = true
    override fun isEnabledInSettings(project: Project) = true
  }

  /**
   * inner, so each descriptor is bound to this test's project.
   */
  private inner class Descriptor : JSFrameworkLspServerDescriptor(project, rule, "Fake")

  private val provider = object : JSFrameworkLspServerSupportProvider(rule) {
    override fun createLspServerDescriptor(project: Project): JSFrameworkLspServerDescriptor = Descriptor()
  }

  @AfterEach
  fun tearDown() {
    // Reading project here opens it if the test never did, and then closes it.
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun file(name: String, text: String = ""): VirtualFile {
    // Creates parent directories, so nested paths under node_modules can be written.
    Files.createDirectories(dir.resolve(name).parent)
    Files.writeString(dir.resolve(name), text)
    // Looked up through LocalFileSystem so the provider and PSI see the file as a VirtualFile.
    return LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!
  }

  /**
   * Records the descriptors the provider asks to start for one opened file, without starting them,
   * so a test can count them.
   */
  private fun started(file: VirtualFile): List<LspServerDescriptor> = ArrayList<LspServerDescriptor>().also { started ->
    provider.fileOpened(project, file, object : LspServerSupportProvider.LspServerStarter {
      override fun ensureServerStarted(descriptor: LspServerDescriptor) {
        started.add(descriptor)
      }
    })
  }

  @Test
  fun `an opened file starts the server its rule accepts, run by node with --stdio and told the tsdk`() {
    val vue = file("App.vue")
    // The extension matches, but with no server package under node_modules nothing starts.
    assertEquals(0, started(vue).size, "no server package installed")
    file("node_modules/fake-language-server/bin/server.js", "console.log(JSON.stringify(process.argv.slice(2)))")
    // The rule refuses a .ts file, so nothing starts even with the package installed.
    assertEquals(0, started(file("main.ts")).size)
    val descriptor = started(vue).single() as JSFrameworkLspServerDescriptor

    // The fake server prints its own arguments as JSON, so the captured output shows how the
    // process was launched.
    val handler = descriptor.startServerProcess()
    val output = StringBuilder()
    // The listener is added before startNotify, so output printed right at start is captured too.
    handler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        // Output can arrive on another thread, so appends and the final read both lock on the
        // builder.
        if (outputType == ProcessOutputTypes.STDOUT) synchronized(output) { output.append(event.text) }
      }
    })
    handler.startNotify()
    // waitFor takes milliseconds: the node process has ten seconds to exit.
    assertTrue(handler.waitFor(10_000))
    // argv.slice(2) drops node and the script path, so --stdio is the only argument passed.
    assertEquals("[\"--stdio\"]", synchronized(output) { output.toString().trim() })
    // The initialization options carry the TypeScript service directory as typescript.tsdk.
    assertEquals("{\"typescript\":{\"tsdk\":\"${getTypeScriptServiceDirectory(project)}\"}}", Gson().toJson(descriptor.createInitializationOptions()))
  }

  @Test
  fun `the framework's TypeScript service answers errors and quick info from the server the host started for its provider`() {
    System.setProperty("typescript.service.path", typeScriptServicePath())
    Files.createDirectories(dir.resolve("node_modules/fake-language-server/bin"))
    // The bundled LSP script is copied to the entry path the rule looks for in the server package.
    Files.copy(LspServer::class.java.getResourceAsStream("/lsp/typescript-lsp-server.js")!!, dir.resolve("node_modules/fake-language-server/bin/server.js"))
    // the tsconfig.json that applies targets ES2020, where Math.hypot is declared
    file("tsconfig.json", "{\"compilerOptions\": {\"target\": \"es2020\"}}")
    val vue = file("App.vue", "function twice(n: number) { return n * 2; }\nlet x: number = twice(\"\") + Math.hypot(3, 4);\n")
    // provider.javaClass ties the service to the server that the registered provider started.
    val service = object : JSFrameworkLspTypeScriptService(project, provider.javaClass, rule) {}
    val disposable = Disposer.newDisposable()
    // Registered under a disposable, so the finally block removes the provider again.
    LspServerManager.EP_NAME.point.registerExtension(provider, disposable)
    try {
      // An editor on App.vue is what counts as the file being opened, which lets the host start
      // the provider's server for it.
      project.getService(FileEditorManagerImpl::class.java).openEditor(object : FileEditor {
        override fun getComponent() = JPanel()
        override fun getName() = "Text"
        override fun getFile() = vue
        override fun dispose() {}
      })
      val psi = PsiManager.getInstance(project).findFile(vue)!!
      // highlight returns a future; the 60-second wait leaves time for the server to start.
      val error = service.highlight(psi)!!.get(60, TimeUnit.SECONDS).single()
      // Line and column are zero-based, and the message is prefixed with its source, ts.
      assertEquals("1:22 ts: Argument of type 'string' is not assignable to parameter of type 'number'.", "${error.getLine()}:${error.getColumn()} ${error.getDescription()}")
      assertEquals("function twice(n: number): number", service.getQuickInfoAt(psi, vue)!!.get(20, TimeUnit.SECONDS)!!.displayString)
    }
    finally {
      Disposer.dispose(disposable)
    }
  }

  @Test
  fun `a pluggable service has tsserver load the framework's plugin`() {
    System.setProperty("typescript.service.path", typeScriptServicePath())
    file("node_modules/fake-ts-plugin/index.js", """
      module.exports = ({typescript: ts}) => ({create: info => Object.assign({}, info.languageService, {getSemanticDiagnostics: file => {
        const source = info.languageService.getProgram().getSourceFile(file), at = source.text.indexOf('TODO');
        return at < 0 ? [] : [{file: source, start: at, length: 4, messageText: 'TODO left', category: ts.DiagnosticCategory.Warning, code: 90001}];
      }})});""".trimIndent())
    file("tsconfig.json", "{}")
    val psi = PsiManager.getInstance(project).findFile(file("a.ts", "let x = 1; // TODO\n"))!!
    val service = object : PluggableTypeScriptService(project, DownloadableTypeScriptServicePlugin("fake-ts-plugin", rule)) {}
    try {
      assertEquals(listOf("0:14 TODO left"), service.highlight(psi)!!.get(60, TimeUnit.SECONDS).map { "${it.getLine()}:${it.getColumn()} ${it.getDescription()}" })
    }
    finally {
      // Disposed in finally, so the service is released even when the assertion fails.
      Disposer.dispose(service)
    }
  }

  @Test
  fun `a server diagnostic becomes an error at its zero-based place, or information when the filter leaves it out`() {
    val diagnostic = Diagnostic(Range(Position(0, 4), Position(0, 5)), "Type 'string' is not assignable to type 'number'.", DiagnosticSeverity.Error, "ts", "2322")
    // The trailing lambda is the filter; returning true keeps the diagnostic at its own severity.
    val error = LspAnnotationError(project, DiagnosticAndQuickFixes(diagnostic, emptyList()), "/a.vue", "ts") { true }
    // Positions are kept as given, with no shift to one-based.
    assertEquals(listOf(0, 4, 0, 5), listOf(error.line, error.column, error.endLine, error.endColumn))
    assertEquals("error", error.category)
    // The description is the source, a colon and then the message.
    assertEquals("ts: Type 'string' is not assignable to type 'number'.", error.description)
    // When the filter returns false, the category falls to info.
    assertEquals("info", LspAnnotationError(project, DiagnosticAndQuickFixes(diagnostic, emptyList()), "/a.vue", "ts") { false }.category)
  }
}
