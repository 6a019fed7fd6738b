/*
 * Drives the JavaScript and TypeScript plugin in three stages, run by main in order. services
 * writes a TypeScript project to disk and exercises the language service queue, the TypeScript
 * service, editor inlay hints, a framework LSP service and a tsserver-plugin service on it.
 * editing works on small files and hand-built PSI trees, and node covers Node, npm, package.json,
 * test runners and project templates. Most steps write files into temporary folders, open a
 * project on them, print what the host's services report and close the project again. Inlay-hint
 * and service-option settings are set back after each step that changes them, and main disposes
 * the application before exiting the JVM.
 */
package examples

import com.intellij.lang.javascript.config.JSFileImportsImpl
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSEvaluationCache
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.lang.javascript.config.JSSimpleFileInclude
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.library.JSPredefinedLibraryManager
import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider
import com.intellij.webcore.libraries.ScriptingLibraryModel
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.javascript.intentions.TypeScriptDisableSmartCastIntention
import com.intellij.lang.javascript.intentions.JSConvertDefaultExportToSpecifierIntention
import com.intellij.notification.Notification
import javax.swing.event.HyperlinkEvent
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.completion.JSCompletionKeyword
import com.intellij.lang.javascript.completion.JSKeywordInsertHandlers
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.lang.javascript.completion.JSImportCompletionUtil
import com.intellij.psi.PsiNamedElement
import com.intellij.openapi.util.Ref
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.highlighting.JSSemanticHighlightingVisitor
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.aqua.runners.playwright.js.PlaywrightRunConfiguration
import com.intellij.aqua.runners.playwright.js.PlaywrightRunSettings
import com.intellij.aqua.runners.playwright.js.PlaywrightUtil
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.javascript.jest.JestDetector
import com.intellij.lang.Language
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.javascript.projectTemplates.LearnWebstormInitializer
import com.intellij.lang.javascript.projectTemplates.NewWebProjectTemplate
import com.intellij.openapi.util.io.FileUtil
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.javascript.nodejs.npm.NpmUtil
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element
import org.jdom.output.XMLOutputter
import com.intellij.lang.javascript.service.JSLanguageServiceDefaultCacheData
import com.intellij.lang.javascript.service.JSLanguageServiceDefaultReporter
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import com.intellij.webSymbols.WebSymbol
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.lang.javascript.highlighting.JavaScriptLineMarkerProvider
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagWebSymbolsCompletionProvider
import com.intellij.openapi.project.Project
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.query.WebSymbolsQueryConfigurator
import com.intellij.webSymbols.references.PsiWebSymbolReferenceProvider
import com.intellij.javascript.JSParameterInfoHandler
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.typescript.imports.ES6UnusedImportsHelper
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.javascript.webSymbols.symbols.JSPropertySymbol
import com.intellij.javascript.webSymbols.symbols.asWebSymbol
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.highlighting.WebSymbolHighlightingCustomizer
import java.nio.file.Files
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.nio.file.Path
import java.util.function.Consumer
import kotlinx.coroutines.runBlocking
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.openapi.progress.blockingContext
import com.intellij.psi.PsiManager
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.openapi.application.ReadAction
import java.util.concurrent.TimeUnit
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.openapi.util.TextRange
import com.intellij.lang.javascript.service.JSLanguageServiceBase
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.LabeledComponent
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import javax.swing.JCheckBox
import javax.swing.JFrame
import javax.swing.JTextField
import javax.swing.SwingUtilities
import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayHintsPass
import com.intellij.codeInsight.hints.declarative.impl.InlayData
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JPanel
import com.intellij.lang.typescript.compiler.languageService.frameworks.DownloadableTypeScriptServicePlugin
import com.intellij.lang.typescript.compiler.languageService.frameworks.PluggableTypeScriptService
import com.intellij.lang.typescript.lsp.JSFrameworkLspServerDescriptor
import com.intellij.lang.typescript.lsp.JSFrameworkLspServerSupportProvider
import com.intellij.lang.typescript.lsp.JSFrameworkLspTypeScriptService
import com.intellij.lang.typescript.lsp.JSServiceSetActivationRule
import com.intellij.lang.typescript.lsp.LspServerLoader
import com.intellij.lang.typescript.lsp.TSPluginLoader
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.google.gson.JsonParser

// Part 005_intellij: JavaScript and TypeScript support, started as the host starts it.
object Part005 {
  // first third: the language-service framework, the TypeScript service, the framework LSP servers
  private fun services() {
    // The config path has to exist before anything reads it, because compiler.xml below is written
    // under it and settings() then reads it through the project; a value already set is kept.
    if (System.getProperty("idea.config.path") == null) System.setProperty("idea.config.path", Files.createTempDirectory("part005-config").toString())
    // the TypeScript package the service runs, as .ci/run installs it
    if (System.getProperty("typescript.service.path") == null) {
      // Kept if already set; languageService starts with the watcher's default path and then tries
      // a folder with no TypeScript in it.
      System.setProperty("typescript.service.path", "${System.getProperty("user.home")}/.cache/parts-typescript/node_modules/typescript/lib")
    }
    // the registry key that keeps each service's message log (the IDE's log folder, <service>-messages.log)
    System.setProperty("js.language.service.log.messages", "true")
    // One temporary folder is the project root for every step of services. Its tsconfig turns on
    // strict mode. a.ts has two type errors, a string assigned to a number and a number to a
    // string; b.ts has none and exports twice, which later files import.
    val dir = Files.createTempDirectory("part005")
    Files.writeString(dir.resolve("tsconfig.json"), "{\"compilerOptions\": {\"strict\": true}}\n")
    Files.writeString(dir.resolve("a.ts"), "let x: number = \"\";\nexport const y: string = 1;\n")
    Files.writeString(dir.resolve("b.ts"), "export function twice(n: number): number {\n  return n * 2;\n}\n")
    // the settings of compiler.xml as the legacy compiler left them
    val options = Path.of(System.getProperty("idea.config.path")).resolve("options")
    Files.createDirectories(options)
    // Written before the project is opened, so the compiler settings loaded for it carry these two
    // values.
    Files.writeString(options.resolve("compiler.xml"), "<application><component name=\"TypeScriptCompiler\"><compilerEnabled>true</compilerEnabled>" +
                                                       "<useConfig>false</useConfig></component></application>")
    // The order matters: settings clears the service options the later steps use,
    // typeScriptService writes q.ts, which frameworkLspService reads, and settingsPage runs after
    // the services so its edits touch none of them.
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    settings(project)
    languageService(project, dir)
    typeScriptService(project, dir)
    editorInlayHints(project, dir)
    frameworkLspService(project, dir)
    pluggableService(project, dir)
    fileChanges(dir)
    settingsPage(project)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** A framework's activation rule: its .ts files, its server package (the stand-in LSP server) and tsserver plugin in node_modules. */
  private class FrameworkRule : JSServiceSetActivationRule(LspServerLoader("framework-language-server", "bin/server.js"), TSPluginLoader("framework-ts-plugin", "index.js")) {
    /**
     * Only the file extension decides, so a.ts, q.ts and es2020/m.ts pass and tsconfig.json does
     * not.
     */
    override fun isFileAcceptableForLspServer(file: VirtualFile) = file.extension == "ts"
    /**
     * Every folder counts as project context and the rule is always enabled, so neither limits
     * activation.
     */
    override fun isProjectContext(project: Project, context: VirtualFile) = true
    override fun isEnabledInSettings(project: Project) = true
  }

  /**
   * The provider and its descriptor each get their own FrameworkRule; the rule's overrides keep no
   * state, so the two instances answer alike.
   */
  private class FrameworkLspProvider : JSFrameworkLspServerSupportProvider(FrameworkRule()) {
    override fun createLspServerDescriptor(project: Project) = object : JSFrameworkLspServerDescriptor(project, FrameworkRule(), "Framework") {}
  }

  /** The framework's TypeScript service over the LSP server that its provider has the host start when a file opens: errors and quick info. */
  private fun frameworkLspService(project: Project, dir: Path) {
    // The service names its provider only by class; nothing starts a server until the provider is
    // registered below.
    val service = object : JSFrameworkLspTypeScriptService(project, FrameworkLspProvider::class.java, FrameworkRule()) {}
    // Asked before node_modules holds the server package, so the printed availability is for a
    // project without it.
    println("framework LSP service before its server package is installed: available ${service.ensureServiceAvailable()}")
    val server = dir.resolve("node_modules/framework-language-server/bin/server.js")
    Files.createDirectories(server.parent)
    // The server script shipped as a resource beside LspServer goes to the path the
    // LspServerLoader names, framework-language-server/bin/server.js. Files.copy without a replace
    // option throws if the file already exists, which the fresh folder rules out.
    Files.copy(LspServer::class.java.getResourceAsStream("/lsp/typescript-lsp-server.js")!!, server)
    val disposable = Disposer.newDisposable()
    // Registered against a disposable, so disposing it at the end of this step removes the
    // provider again.
    LspServerManager.EP_NAME.point.registerExtension(FrameworkLspProvider(), disposable)
    // Looks the file up by its path in the local file system; !! stops the run if it is not there.
    fun file(name: String) = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!
    // a folder whose own tsconfig.json targets ES2020, where Math.hypot is declared
    Files.createDirectories(dir.resolve("es2020"))
    // The nested config sets target es2020, while the root one sets no target, so m.ts's use of
    // Math.hypot shows which config the server applies to that file.
    Files.writeString(dir.resolve("es2020/tsconfig.json"), "{\"compilerOptions\": {\"target\": \"es2020\", \"strict\": true}}\n")
    Files.writeString(dir.resolve("es2020/m.ts"), "export const h: number = Math.hypot(3, 4);\n")
    for (name in listOf("a.ts", "q.ts", "es2020/m.ts", "tsconfig.json")) {
      // An editor is opened for each file before its errors are asked for, tsconfig.json included
      // even though the rule refuses it.
      project.getService(FileEditorManagerImpl::class.java).openEditor(object : FileEditor {
        override fun getComponent() = JPanel()
        override fun getName() = "Text"
        override fun getFile() = file(name)
        override fun dispose() {}
      })
      val psi = PsiManager.getInstance(project).findFile(file(name))!!
      // highlight is asked only for files the service accepts, and each answer is awaited for up
      // to 60 s. An unaccepted file or a null future prints "not its file"; an empty list prints
      // "no errors".
      val errors = if (service.isServiceForFile(file(name))) service.highlight(psi)?.get(60, TimeUnit.SECONDS) else null
      println("framework LSP service (${service.getName()}), $name: ${errors?.joinToString("; ") { "${it.getLine() + 1}:${it.getColumn() + 1} ${it.getDescription()}" }?.ifEmpty { "no errors" } ?: "not its file"}")
    }
    val q = PsiManager.getInstance(project).findFile(file("q.ts"))!!
    // Only the first line of the display string is printed; the answer is awaited for up to 20 s.
    println("  quick info at twice(2): ${service.getQuickInfoAt(q, q.virtualFile)?.get(20, TimeUnit.SECONDS)?.displayString?.lines()?.first()}")
    // The document is changed in memory and not saved, so the next highlight has to use the
    // unsaved text, where twice("2") passes a string to a number parameter.
    FileDocumentManager.getInstance().getDocument(q.virtualFile)!!.setText("twice(\"2\");\nimport { twice } from \"./b\";\n")
    println("  q.ts edited to twice(\"2\"): ${service.highlight(q)?.get(60, TimeUnit.SECONDS)?.joinToString("; ") { "${it.getLine() + 1}:${it.getColumn() + 1} ${it.getDescription()}" }}")
    // isServiceCreated is printed right after restart, showing whether the server is running again
    // or waits for the next request.
    service.restart()
    println("  after restart: server running ${service.isServiceCreated()}")
    // Removes the registered provider, so later steps cannot start the framework server.
    Disposer.dispose(disposable)
  }

  /** A framework's tsserver plugin (in node_modules) that the framework's TypeScript service has tsserver load: it reports each TODO. */
  private fun pluggableService(project: Project, dir: Path) {
    val plugin = dir.resolve("node_modules/framework-ts-plugin/index.js")
    Files.createDirectories(plugin.parent)
    Files.writeString(plugin, """
      module.exports = ({typescript: ts}) => ({create(info) {
        const proxy = Object.assign({}, info.languageService);
        proxy.getSemanticDiagnostics = file => {
          const source = info.languageService.getProgram().getSourceFile(file);
          const todos = [...source.text.matchAll(/TODO/g)].map(m => ({file: source, start: m.index, length: 4, messageText: 'TODO left', category: ts.DiagnosticCategory.Warning, code: 90001}));
          return info.languageService.getSemanticDiagnostics(file).concat(todos);
        };
        return proxy;
      }});""".trimIndent())
    Files.writeString(dir.resolve("t.ts"), "// TODO: name it\nexport const t = 1; // TODO\n")
    // The plugin is named by its package folder above and activated with a FrameworkRule, which
    // accepts every .ts file.
    val service = object : PluggableTypeScriptService(project, DownloadableTypeScriptServicePlugin("framework-ts-plugin", FrameworkRule())) {}
    for (name in listOf("t.ts", "a.ts")) {
      val psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
      // orEmpty makes a null future or answer print as "no errors".
      val errors = service.highlight(psi)?.get(60, TimeUnit.SECONDS).orEmpty()
      println("TypeScript service with the framework's tsserver plugin, $name: ${errors.joinToString("; ") { "${it.getLine() + 1}:${it.getColumn() + 1} ${it.getDescription()}" }.ifEmpty { "no errors" }}")
    }
    // Created here rather than by the host, so it is disposed directly at the end of this step.
    Disposer.dispose(service)
  }

  private fun settings(project: Project) {
    val settings = TypeScriptCompilerSettings.getSettings(project)
    // The first print reads what compiler.xml held when the project opened.
    println("compiler.xml with the legacy compiler on and useConfig off: useDeprecatedSettings = ${settings.useDeprecatedSettings()}")
    // The same call the settings page makes when it saves; the next print shows that and the
    // legacy compiler flag together.
    settings.setUseDeprecatedSettings(false)
    println("after the settings page saves: useDeprecatedSettings = ${settings.useDeprecatedSettings()}, legacy compiler = ${settings.getState()!!.compilerEnabled}")
    // Three option strings: output and target flags, a project file with --noEmit, and --strict
    // false ending in an --outDir with no value. Each is stored, and the sorted map shows how
    // getDefaultOptions reads it.
    for (params in listOf("--outDir out --strict -t es5", "-p tsconfig.json --noEmit", "--strict false --outDir")) {
      settings.setDefaultServiceOptions(params)
      println("options \"$params\" -> ${TypeScriptLanguageServiceUtil.getDefaultOptions(project).toSortedMap()}")
    }
    // null clears the stored options, so the services started later run without them.
    settings.setDefaultServiceOptions(null)
  }

  /** The service queue over the tsserver protocol, made as the TypeScript service makes it, asked for a file's errors. */
  private fun languageService(project: Project, dir: Path) {
    val settings = TypeScriptCompilerSettings.getSettings(project)
    // First the watcher's default service path, then a folder holding no TypeScript, so both a
    // start and a failed start are shown.
    for (servicePath in listOf(TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath, dir.resolve("no-typescript/lib").toString())) {
      println("TypeScript service at $servicePath")
      // The first consumer prints the ready message, the second the name of each event the service
      // sends.
      val protocol = TypeScriptServiceStandardOutputProtocol(project, settings, Consumer<JsonObject> { println("  ready: $it") },
                                                             Consumer { println("  event: ${it.getProperty("event")}") }, "TypeScript", servicePath)
      val queue = JSLanguageServiceQueueImpl(project, protocol, null, JSLanguageServiceDefaultReporter("TypeScript"), JSLanguageServiceDefaultCacheData())
      val end = System.currentTimeMillis() + 60_000
      // Starting goes on while this thread polls every 50 ms for up to 60 s. Whatever state is
      // reached is printed, and that can still be STARTING if the deadline passed.
      while (queue.state == JSLanguageServiceExecutor.State.STARTING && System.currentTimeMillis() < end) Thread.sleep(50)
      println("  state: ${queue.state}${queue.getStartErrorMessage()?.let { ", error: ${it.lines().first()}" } ?: ""}")
      // Requests are sent only to a started service; any other state goes straight on to dispose.
      if (queue.state == JSLanguageServiceExecutor.State.STARTED) {
        runBlocking {
          for (name in listOf("a.ts", "b.ts", "missing.ts")) {
            val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())
            if (file != null) {
              val document = FileDocumentManager.getInstance().getDocument(file)!!
              // Each existing file is first opened in the service with its document's stamp,
              // length, line count and text. missing.ts has no file on disk, so it is asked about
              // without being opened.
              queue.execute(TypeScriptOpenEditorCommand(file, document.modificationStamp, document.textLength.toLong(), document.lineCount, 0, document.text, null))
            }
            // A file that is not found is addressed by its plain path, because
            // normalizedNameAndPath needs a VirtualFile.
            val path = file?.let { normalizedNameAndPath(it) } ?: dir.resolve(name).toString()
            val answer = queue.execute(SemanticDiagnosticsSyncRequest(path, null))?.answer
            val body = answer?.element?.get("body")
            // An answer without an array body is printed by its message's first line, or as "no
            // answer", and the loop moves on to the next name.
            if (body == null || !body.isJsonArray) {
              println("  $name: ${answer?.element?.get("message")?.asString?.lines()?.first() ?: "no answer"}")
              continue
            }
            // Gson turns the raw body into diagnostics, and buildAnnotation makes each one carry
            // the line, column and TS code printed below.
            val errors = Gson().fromJson(body, Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
              .map { TypeScriptLanguageServiceAnnotationResult.buildAnnotation(project, path, it, null) }
            println("  $name: ${if (errors.isEmpty()) "no errors" else errors.joinToString("\n    ", "\n    ") { "${it.getLine() + 1}:${it.getColumn() + 1} TS${it.getErrorCode()} ${it.getDescription()}" }}")
          }
        }
      }
      // Disposed whatever state it reached, so each service path gets a queue of its own.
      queue.dispose()
    }
  }

  /** The TypeScript service as the host reaches it (the language-service provider of plugin.xml): errors, quick info, completion. */
  private fun typeScriptService(project: Project, dir: Path) {
    // q.ts calls twice on its first line and imports it on the second. c.ts ends with "s.", where
    // completion lists members of a string.
    Files.writeString(dir.resolve("q.ts"), "twice(2);\nimport { twice } from \"./b\";\n")
    Files.writeString(dir.resolve("c.ts"), "const s = \"ab\";\ns.\n")
    // Any failure to list the services ends only this step, lifecycle included, with a printed
    // message.
    val services = try {
      JSLanguageServiceProvider.getLanguageServices(project).filterIsInstance<TypeScriptService>()
    }
    catch (e: Throwable) {
      println("TypeScript service: not in this build ($e)")
      return
    }
    // single throws unless exactly one TypeScript service is registered.
    val service = services.single()
    // Printed before any request, so it shows whether the service starts only on demand.
    println("TypeScript service started before the first request: ${service.isServiceCreated()}")
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
    for (name in listOf("a.ts", "q.ts", "c.ts")) {
      // Each answer is awaited for up to 60 s, and orEmpty turns a null into no errors.
      val errors = service.highlight(psi(name))?.get(60, TimeUnit.SECONDS).orEmpty()
      println("TypeScript service, $name: ${if (errors.isEmpty()) "no errors" else errors.joinToString("; ") { "${it.getLine() + 1}:${it.getColumn() + 1} ${it.getDescription()}" }}")
    }
    // quick fixes of a.ts's errors, as the editor's Alt+Enter asks them
    val aErrors = service.highlight(psi("a.ts"))?.get(60, TimeUnit.SECONDS).orEmpty()
    // The fix requests for each error of a.ts run inside blockingContext within runBlocking. The
    // cast throws if the registered service is not TypeScriptServerServiceImpl.
    runBlocking {
      blockingContext {
        for (error in aErrors) println("  fixes of ${error.getDescription()}: ${(service as TypeScriptServerServiceImpl).getServiceFixes(psi("a.ts"), null, error).map { it.text }}")
      }
    }
    // the daemon's pass of the registered factory puts a.ts's errors on its editor
    val a = psi("a.ts")
    val aDocument = FileDocumentManager.getInstance().getDocument(a.virtualFile)!!
    // Every registered highlighting pass factory is asked for a pass on a.ts with a new editor
    // over its document. Factories that return null are skipped, and each pass collects and
    // applies its results under a read action.
    ExtensionPointName<TextEditorHighlightingPassFactory>("com.intellij.highlightingPassFactory").extensionList.forEach { factory ->
      factory.createHighlightingPass(a, EditorImpl(aDocument, project))?.let { pass -> ReadAction.run<RuntimeException> { pass.doCollectAndApply() } }
    }
    // The highlighters are read back from the document, so they show what the passes left on it.
    println("  a.ts editor highlights: ${BackgroundUpdateHighlightersUtil.getHighlighters(aDocument).map { "${it.severity} ${it.startOffset}..${it.endOffset} ${it.description}" }}")
    val q = psi("q.ts")
    runBlocking {
      blockingContext {
        println("  quick info at twice(2): ${service.getQuickInfoAt(q, q.virtualFile)?.get(20, TimeUnit.SECONDS)?.displayString?.lines()?.first()}")
      }
      val c = psi("c.ts")
      val document = FileDocumentManager.getInstance().getDocument(c.virtualFile)!!
      // In "const s = \"ab\";\ns.\n" the "s." starts at 16, so completion is asked at offset 18,
      // right after the dot.
      val offset = document.text.indexOf("s.") + 2
      val items = service.getCompletionItemsSuspending(c.virtualFile, document, offset, CompletionParameters(c, c, offset))
      // Only the first five names are printed.
      println("  completion after s.: ${items?.map { it.getName() }?.take(5)}")
    }
    // inlay hints: parameter names of literal arguments (the default), then every hint kind turned off
    Files.writeString(dir.resolve("h.ts"), "function f(a: number, b: string) {}\nf(1, \"x\");\nconst n = 2;\nf(n, \"y\");\n")
    val h = psi("h.ts")
    // Asks for the hints over all of h.ts, from 0 to the document's length, under a read action.
    // Each hint prints its text, its joined display parts, and its line and offset; a null answer
    // prints "none asked".
    fun hints() = ReadAction.compute<String, RuntimeException> {
      runBlocking { service.getInlayHints(h, TextRange(0, FileDocumentManager.getInstance().getDocument(h.virtualFile)!!.textLength)) }
        ?.joinToString { "${it.text}${it.displayParts.orEmpty().joinToString("") { p -> p.text.orEmpty() }} at ${it.position?.line}:${it.position?.offset}" } ?: "none asked"
    }
    println("  inlay hints in h.ts: ${hints()}")
    // false turns the hint kind off, and the null two lines down removes the key, so later steps
    // see the default again.
    PropertiesComponent.getInstance().setValue("typescript.inlay.literalParameterName", false)
    println("  inlay hints with every kind off: ${hints()}")
    PropertiesComponent.getInstance().setValue("typescript.inlay.literalParameterName", null)
    // definition and signature help at twice(2), as go-to-declaration and parameter info ask them (a read action in a coroutine)
    val qDocument = FileDocumentManager.getInstance().getDocument(q.virtualFile)!!
    runBlocking {
      blockingContext {
        // Definitions are read under a read action. Each prints its file, text range and first
        // line, and a null entry prints as nulls.
        val definitions = ReadAction.compute<Array<PsiElement?>?, RuntimeException> { service.getElementDefinitions(qDocument, q) }
        println("  definition of twice: ${definitions?.map { "${it?.containingFile?.name} ${it?.textRange} ${it?.text?.lines()?.first()}" }}")
        // what the service answered (its message log): a span the host's PSI of the file then maps to an element
        val answer = Files.readAllLines(Path.of(PathManager.getLogPath(), "typescript-messages.log")).last { it.startsWith("<-") && "\"definitionAndBoundSpan\"" in it }
        // The last received line ("<-") naming definitionAndBoundSpan is the answer to the request
        // just made. substring(3) drops the marker and the character after it before the JSON, and
        // last throws if there is no such line.
        println("    the service's answer: ${JsonParser.parseString(answer.substring(3)).asJsonObject["body"].asJsonObject["definitions"].asJsonArray
          .map { it.asJsonObject }.map { "${Path.of(it["file"].asString).fileName} ${it["start"]}-${it["end"]}" }}")
        val signatures = ReadAction.compute<List<String>?, RuntimeException> {
          // The first "(" in q.ts is the one in twice(2), at 5, so help is asked at 6, before the
          // argument.
          service.getSignatureHelp(q, qDocument.text.indexOf("(") + 1)?.get(20, TimeUnit.SECONDS)?.map { it.toString() }?.toList()
        }
        println("  signature help in twice(|2): $signatures")
      }
    }
    // compile, as the Compile action asks it: a file, then the project of tsconfig.json
    val compiler = service as TypeScriptCompilerService
    // The same service is cast to the compiler interface, and a ClassCastException would end the
    // run here. q.ts and a.ts are compiled one by one, each awaited for up to 60 s.
    for (file in listOf(q.virtualFile, a.virtualFile)) {
      val result = compiler.compileFile(file, true)?.get(60, TimeUnit.SECONDS)
      println("  compile ${file.name}: emitted ${result?.emittedFiles?.map { Path.of(it).fileName }}, errors ${result?.errors?.map { it.getDescription() }}")
    }
    // Compiles the project of the root tsconfig.json; only the count of its errors is printed.
    val project2 = compiler.compileProject(LocalFileSystem.getInstance().findFileByPath(dir.resolve("tsconfig.json").toString())!!)?.get(60, TimeUnit.SECONDS)
    println("  compile tsconfig.json: emitted ${project2?.emittedFiles?.map { Path.of(it).fileName }}, errors ${project2?.errors?.size}")
    // Runs last in this step because it kills the service's process.
    lifecycle(service, a)
  }

  /** The service's Node process ended from outside, found by the alive check and started again by the next request; then restarted. */
  private fun lifecycle(service: TypeScriptService, a: PsiFile) {
    // Finds the service's processes among this JVM's descendants by the script name in their
    // command line; a process whose command line cannot be read does not match.
    fun processes() = ProcessHandle.current().descendants().filter { "js-language-service.js" in it.info().commandLine().orElse("") }.toList()
    fun errors() = service.highlight(a)?.get(60, TimeUnit.SECONDS)?.size
    // Each match is killed forcibly, and its pid is kept for the print.
    val killed = processes().onEach { it.destroyForcibly() }.map { it.pid() }
    val end = System.currentTimeMillis() + 30_000
    // Polls every 200 ms, for up to 30 s, until the service no longer reports itself created.
    while (service.isServiceCreated() && System.currentTimeMillis() < end) Thread.sleep(200)
    println("  service process $killed killed: after the alive check started ${service.isServiceCreated()}, usable ${(service as JSLanguageServiceBase).checkCanUseService()}")
    // The request comes after the death is noticed, so the pids printed beside it show whether a
    // new process was started for it.
    println("  next request: ${errors()} errors in a.ts, from process ${processes().map { it.pid() }}")
    service.restart()
    // A second's pause after restart before the count of errors is asked again.
    Thread.sleep(1000)
    println("  restarted: ${errors()} errors in a.ts, from process ${processes().map { it.pid() }}")
  }

  /** File changes as the host tells its registered listeners of them; what the TypeScript service then sends, from its message log. */
  private fun fileChanges(dir: Path) {
    // The service's message log, kept because services set js.language.service.log.messages. Each
    // event's effect is the lines added after the count taken before it.
    val log = Path.of(PathManager.getLogPath(), "typescript-messages.log")
    Files.createDirectories(dir.resolve("lib"))
    Files.writeString(dir.resolve("lib/d.ts"), "export const d = 1;\n")
    Files.writeString(dir.resolve("notes.json"), "{}")
    val lfs = LocalFileSystem.getInstance()
    // Three events: a config change, a folder deletion, and a change to a JSON file that is not a
    // config. The folder is not really deleted; only the event says so.
    for ((what, event) in listOf("tsconfig.json changed" to VFileContentChangeEvent(lfs.findFileByPath(dir.resolve("tsconfig.json").toString())!!),
                                 "folder lib deleted" to VFileDeleteEvent(lfs.findFileByPath(dir.resolve("lib").toString())!!),
                                 "notes.json changed (no config)" to VFileContentChangeEvent(lfs.findFileByPath(dir.resolve("notes.json").toString())!!))) {
      val before = Files.readAllLines(log).size
      runBlocking {
        blockingContext {
          ReadAction.run<RuntimeException> {
            // Each registered async listener prepares the event under a read action; those that
            // return a non-null applier get afterVfsChange.
            ExtensionPointName<AsyncFileListener>("com.intellij.vfs.asyncListener").extensionList.forEach { it.prepareChange(listOf(event))?.afterVfsChange() }
          }
        }
      }
      // A fixed second for the service to write what it sent into the log.
      Thread.sleep(1000)
      // Only sent lines ("->") naming reloadProjects count, and each is printed by the arguments
      // in its JSON after the three-character prefix.
      val sent = Files.readAllLines(log).drop(before).filter { it.startsWith("->") && "\"reloadProjects\"" in it }
        .map { JsonParser.parseString(it.substring(3)).asJsonObject.get("arguments") }
      println("$what: the service is sent ${if (sent.isEmpty()) "nothing" else sent.joinToString { "reloadProjects $it" }}")
    }
  }

  /** The TypeScript page of the project's Settings (a window under Xvfb): edited, applied, edited again and reset. */
  private fun settingsPage(project: Project) {
    // The page is found among the project's configurable groups by its id; first throws if there
    // is none.
    val page = ShowSettingsUtilImpl.getConfigurableGroups(project, false).flatMap { it.configurables }
      .filterIsInstance<SearchableConfigurable>().first { it.id == "settings.typescriptcompiler" }
    val settings = TypeScriptCompilerSettings.getSettings(project)
    SwingUtilities.invokeAndWait {
      val component = page.createComponent()!!
      // A window is made only when a display exists; without one, the component stays without a
      // window.
      if (!GraphicsEnvironment.isHeadless()) JFrame(page.displayName).apply { contentPane.add(component); pack(); isVisible = true }
      // reset fills the fields from the stored settings before they are read.
      page.reset()
      // Collects every descendant of the given class, depth-first. The container it is called on
      // is not tested itself, only its children and what lies below them.
      fun <T : Component> Container.all(cls: Class<T>): List<T> = components.flatMap { (if (cls.isInstance(it)) listOf(cls.cast(it)) else emptyList()) + ((it as? Container)?.all(cls) ?: emptyList()) }
      // single requires the page to hold exactly one labeled component, and its inner field is the
      // options text.
      val options = component.all(LabeledComponent::class.java).single().component as JTextField
      // The checkbox is matched by the bundle's text, so the lookup follows the current UI
      // language.
      val suggestions = component.all(JCheckBox::class.java).first { it.text == JavaScriptBundle.message("status.text.javascript.language.service.suggestions") }
      println("settings page ${page.displayName}: options \"${options.text}\", suggestions ${suggestions.isSelected}, modified ${page.isModified}")
      options.text = "--strict --outDir out"
      suggestions.isSelected = !suggestions.isSelected
      // isModified is printed after every change, so the comparison between the fields and the
      // stored settings can be followed through edit, apply, edit and reset.
      println("  edited: modified ${page.isModified}")
      page.apply()
      println("  applied: settings options \"${settings.getDefaultServiceOptions()}\", suggestions ${settings.isShowSuggestions}, modified ${page.isModified}")
      options.text = "--noEmit"
      println("  edited to \"${options.text}\": modified ${page.isModified}")
      // reset brings back the values applied above, "--strict --outDir out" and the toggled
      // checkbox, so the field edited to --noEmit is overwritten.
      page.reset()
      println("  reset: options \"${options.text}\", modified ${page.isModified}")
      // Releases the page's UI; the window, if one was made, is disposed on its own on the next
      // line.
      page.disposeUIResources()
      SwingUtilities.getWindowAncestor(component)?.dispose()
    }
    // Clears the options the page applied, so later runs start without them.
    settings.setDefaultServiceOptions(null)
  }

  /** The editor of an open .ts file gets the service's hints for the lines it shows, as the host opens, shows and resizes it. */
  private fun editorInlayHints(project: Project, dir: Path) {
    Files.writeString(dir.resolve("e.ts"), "function f(a: number, b: string) {}\n" + (1..8).joinToString("") { "f($it, \"$it\");\n" })
    val file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("e.ts").toString())!!
    // An editor over the file's document, handed to the manager as the text editor of an opened
    // file.
    val editor = EditorImpl(FileDocumentManager.getInstance().getDocument(file)!!, project)
    project.getService(FileEditorManagerImpl::class.java).openEditor(object : TextEditor {
      override val editor = editor
      override fun getComponent(): JComponent = editor.scrollPane
      override fun getName() = "Text"
      override fun getFile() = file
      override fun dispose() {}
    })
    // The height of one line of 12-point monospaced text, used to size the view to a given number
    // of lines.
    val lineHeight = editor.component.getFontMetrics(Font(Font.MONOSPACED, Font.PLAIN, 12)).height
    var tick = 0
    // the window is resized until the editor's hints are as awaited (the listener joins the editor a moment after it opens)
    fun show(lines: Int, what: String, awaited: (List<InlayData>) -> Boolean) {
      val end = System.currentTimeMillis() + 60_000
      // Resizes and waits 300 ms per pass until the test holds or 60 s pass, then prints the hints
      // it has either way.
      while (!awaited(DeclarativeInlayHintsPass.getInlays(editor)) && System.currentTimeMillis() < end) {
        // The height alternates by one pixel, through tick++ % 2, so each pass really changes the
        // size and lays the editor out again. Two lines give 2 × lineHeight, then that plus 1, and
        // so on.
        editor.scrollPane.setSize(400, lines * lineHeight + tick++ % 2)
        editor.scrollPane.doLayout()
        Thread.sleep(300)
      }
      // Each hint prints with the 1-based line of its offset.
      val hints = DeclarativeInlayHintsPass.getInlays(editor).map { "${it.text} on line ${editor.document.getLineNumber(it.position.offset) + 1}" }
      println("  e.ts editor showing $what: ${hints.ifEmpty { "no hints" }}")
    }
    // Two lines show the declaration and the first call, so any hint at all is enough; nine lines
    // have to show all 16.
    show(2, "2 of 9 lines", { it.isNotEmpty() })
    show(9, "all 9 lines", { it.size == 16 })
    PropertiesComponent.getInstance().setValue("typescript.inlay.literalParameterName", false)
    // With the kind off, the loop waits for no hints at all.
    show(9, "all lines with every hint kind off", { it.isEmpty() })
    PropertiesComponent.getInstance().setValue("typescript.inlay.literalParameterName", null)
  }

  // second third: editor features, imports, web symbols, JSDoc
  private fun editing() {
    // library files: their names without the minified suffix and extension, and their readable versions
    for (location in listOf("x/jquery-1.4.min.js", "https://host/lib/dojo.js", "vendor/angular-min.js", "readme")) {
      // For each location it prints the library name and the readable version's location;
      // "readme", with no extension and no suffix, shows what a plain name gives.
      println("library ${location}: name ${JSLibraryUtil.getLibName(location)}, readable ${JSLibraryUtil.getDevVersionLocation(location, false)}")
    }

    // web symbols referenced from an element of a .js file get the colour of their JavaScript kind
    val customizer = ExtensionPointName<WebSymbolHighlightingCustomizer>("com.intellij.webSymbols.highlightingCustomizer").extensionList.single()
    // The customizer on the line above comes from single, which throws unless exactly one is
    // registered. This project is used by every editing step and closed at the end of editing.
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part005").toString())!!
    val host = object : PsiElementBase("Color"), PsiExternalReferenceHost {}
    // A light file colors.js is built with host as its content; the file object is not kept.
    PsiFileBase(project, LightVirtualFile("colors.js", "Color"), PlainTextLanguage.INSTANCE, host)
    // Four symbols named Color: JS symbols with js-symbol-kind enum and function, a JS property,
    // and an HTML element, the last two without a kind.
    for ((namespace, kind, jsKind) in listOf(Triple("js", "symbols", "enum"), Triple("js", "symbols", "function"),
                                             Triple("js", "properties", null), Triple("html", "elements", null))) {
      val symbol = object : WebSymbol {
        override val namespace = namespace
        override val kind = kind
        override val name = "Color"
        // The js-symbol-kind property is set only when a kind is given; otherwise the map is
        // empty.
        override val properties: Map<String, Any> = jsKind?.let { mapOf("js-symbol-kind" to it) } ?: emptyMap()
      }
      println("web symbol $namespace/$kind/Color (kind ${jsKind ?: "-"}): colour ${customizer.getSymbolTextAttributes(host, symbol, 0)}")
    }

    // string literals name web symbols: obj["foo"] a property of obj, a plain string a string literal
    symbolsOfLiterals()

    // code vision: the number of inheritors of classes, of implementations and overrides of members
    inheritors(project)

    // JSDoc: completing a tag name offers the tags the JavaScript plugin defines; the picked return tag is remembered
    jsDocTags(project)

    // parameter info: the signatures of the function called at the caret, whether the arguments fit, the current parameter
    parameterInfo(project)

    // unused imports: the names an import declaration brings in that nothing in the file uses
    unusedImports(project)

    // keyword completion: `constructor` picked as a class's field name becomes a constructor, calling super() in a derived class
    keywords(project)

    // a name narrowed by a type guard offers to turn off the colouring of narrowed types; the notification's undo turns it on again
    smartCast(project)

    // predefined libraries: the files the providers bundle, cached until a provider comes or goes
    predefinedLibraries(project)

    // the import graph of a folder: its script files, and the files each one's imports, re-exports and requires reach
    imports(project)

    // auto-import: the module name an import of a name declared in another file gets, relative or a package's
    importPaths()

    // types read from code, cached per element and context until the PSI changes
    evaluationCache(project)

    // a name looked up from where it is used, in the scopes around it, as the JavaScript plugin's resolve starts
    localLookup(project)

    // a default export made a named one, from the export or from an import of it; the importers' default imports follow
    defaultExports(project)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun localLookup(project: Project) {
    // semantic highlighting: each name coloured by what it declares; `missing` is declared nowhere and gets no colour
    val painted = parsed(project, "area.ts", "class Shape { }\nfunction area(side) { let square = side * side; return square * missing; }\n")
    // Each identifier token gets its own holder, so singleOrNull takes that token's one
    // annotation; none, or more than one, prints "not coloured".
    SyntaxTraverser.psiTraverser(painted).filter { it.node?.elementType == JSTokenTypes.IDENTIFIER }.forEach { name ->
      val holder = AnnotationHolder(name)
      // The visitor colours through a highlighter for JavaScript without JSX.
      name.accept(JSSemanticHighlightingVisitor(JSHighlighter(DialectOptionHolder.JS_WITHOUT_JSX), holder))
      println("semantic highlighting: '${name.text}' at ${name.textRange.startOffset} is ${holder.annotations.singleOrNull()?.textAttributes ?: "not coloured"}")
    }
    val file = parsed(project, "shapes.ts", "class Shape { }\nclass Square extends Shape { }\nclass Cube extends Square { }\n")
    // The first reference list in shapes.ts is the one holding Shape in Square's extends clause,
    // and every lookup below starts there.
    val use = SyntaxTraverser.psiTraverser(file).filter(JSReferenceList::class.java).first()
    // Shape and Cube are declared in the file and Circle is not, while Shape.size is a qualified
    // name with no declaration of its own.
    for (name in listOf("Shape", "Cube", "Circle", "Shape.size")) {
      val found = JSStubBasedPsiTreeUtil.resolveLocally(name, use)
      // The printed position is where the found element's text first occurs in the file.
      println("local lookup of $name from `${use.text}`: ${found?.let { "class ${(it as JSNamedElement).name} at ${file.text.indexOf(it.text)}" } ?: "nothing"}")
    }
  }

  /**
   * A literal whose text is its whole source. It is quoted only when it starts with a double
   * quote, so "x" is quoted and 42 or x are not.
   */
  private class Literal(text: String) : PsiElementBase(text), JSLiteralExpression {
    override val isQuotedLiteral: Boolean get() = text.startsWith("\"")
  }

  private class Reference(name: String) : PsiElementBase(name), JSReferenceExpression

  /**
   * obj[...] built from its qualifier, the brackets and the literal. symbolsOfLiterals makes one
   * only for the parent it gives the literal, which it reads back later.
   */
  private class IndexedAccess(override val qualifier: Reference, literal: Literal) :
    PsiElementBase(qualifier, PsiElementBase("["), literal, PsiElementBase("]")), JSIndexedPropertyAccessExpression

  /**
   * obj.foo as the qualifier, a dot and the name.
   */
  private class QualifiedReference(override val qualifier: Reference, name: String) :
    PsiElementBase(qualifier, PsiElementBase("."), PsiElementBase(name)), JSReferenceExpression

  /**
   * A property "name: 1". Its name drops the double quotes, so "foo" and foo both name foo, while
   * the name identifier keeps them.
   */
  private class Property(name: String) : PsiElementBase(PsiElementBase(name), PsiElementBase(": 1")), JSProperty {
    override val name: String get() = children.first().text.trim('"')
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  /** A property `name: {...}` whose value has the object type [type]. */
  private class TypedProperty(name: String, private val type: JSType) : PsiElementBase(PsiElementBase(name), PsiElementBase(": ${type.getTypeText()}")), JSProperty, JSTypeOwner {
    /**
     * Unlike Property, the name keeps any quotes.
     */
    override val name: String get() = children.first().text
    override fun getNameIdentifier(): PsiElement = children.first()
    override fun getJSType(): JSType = type
  }

  /**
   * The properties sit between two brace elements as the literal's children, which is how each
   * property gets this literal as its parent.
   */
  private class ObjectLiteral(vararg properties: Property) :
    PsiElementBase(PsiElementBase("{"), *properties, PsiElementBase("}")), JSObjectLiteralExpression

  private fun symbolsOfLiterals() {
    // the symbols a framework's web-types give: `obj` (the web symbol of its declaration `obj: {foo: number, bar: string}`,
    // whose type gives its properties), the properties of an object literal, and (exclusively) the event names
    val source = JSTypeSource.EMPTY
    // obj's type, with foo a number and bar a string; the property symbols and the additional
    // types printed below come from it.
    val objType = JSRecordTypeImpl(source, listOf(PropertySignatureImpl("foo", JSNumberType(source), false, false),
                                                  PropertySignatureImpl("bar", JSStringType(source), false, false)))
    // !! stops the run if the property gives no web symbol.
    val obj = TypedProperty("obj", objType).asWebSymbol()!!
    val disposable = Disposer.newDisposable()
    ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
      object : WebSymbolsQueryConfigurator {
        // The scope holds obj only where the location's text is obj. It also holds a scope that
        // gives foo and bar as JS properties at an object literal, and click as the one string
        // literal at a location with no parent.
        override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOfNotNull(obj.takeIf { location?.text == "obj" }, object : WebSymbolsScope {
          override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> = when {
            qualifiedKind == WebSymbol.JS_PROPERTIES && location is JSObjectLiteralExpression -> listOf("foo", "bar").map { symbolNamed(qualifiedKind, it) }
            // Literals inside obj[...] have the access as parent, so only the plain literals get
            // click from this branch.
            qualifiedKind == WebSymbol.JS_STRING_LITERALS && location?.parent == null -> listOf(symbolNamed(qualifiedKind, "click"))
            else -> emptyList()
          }
          // String literals are declared exclusive to this scope; "hover", which it does not list,
          // shows the effect.
          override fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind) = qualifiedKind == WebSymbol.JS_STRING_LITERALS
        })
      }, disposable)
    val point = ExtensionPointName<PsiWebSymbolReferenceProvider<JSLiteralExpression>>("com.intellij.webSymbols.psiReferenceProvider").point
    // attributeList and extensionList run in parallel, so zip pairs each provider with its
    // hostElementClass attribute; single throws unless exactly one is for JSLiteralExpression.
    val provider = point.attributeList.zip(point.extensionList)
      .single { it.first.first["hostElementClass"] == JSLiteralExpression::class.java.name }.second
    // Four literals in obj[...] ("foo" and "bar" declared, "baz" not, and the empty ""), plus two
    // plain ones. The access objects are made only for the parent they give.
    val literals = listOf("\"foo\"", "\"bar\"", "\"baz\"", "\"\"").map { Literal(it).also { literal -> IndexedAccess(Reference("obj"), literal) } } +
                   listOf(Literal("\"click\""), Literal("\"hover\""))
    for (literal in literals) {
      val symbol = provider.getReferencedSymbol(literal)
      // A JSPropertySymbol also prints its receiver's name and its type's text.
      println("literal ${literal.parent?.text ?: literal.text}: symbol ${symbol?.let { "${it.namespace}/${it.kind}/${it.name}" }}" +
              ((symbol as? JSPropertySymbol)?.let { " (JSPropertySymbol of ${it.receiver.name}, type ${(it.type as JSType?)?.getTypeText()})" } ?: ""))
    }
    // a property of an object literal and a reference, each through the provider registered for its type
    val providers = point.attributeList.zip(point.extensionList).associate { it.first.first["hostElementClass"] to it.second }
    // Maps each hostElementClass to its provider, a duplicate class keeping the later one; the
    // cast assumes the provider fits the element's type.
    @Suppress("UNCHECKED_CAST")
    fun <T : PsiElement> symbolOf(host: Class<T>, element: T) =
      (providers[host.name] as PsiWebSymbolReferenceProvider<T>).getReferencedSymbol(element)?.let { "${it.namespace}/${it.kind}/${it.name}" }
    // "foo" is a declared property once its quotes are dropped; qux is not.
    for (property in ObjectLiteral(Property("\"foo\""), Property("qux")).properties)
      println("property ${property.text} of ${property.parent?.text}: symbol ${symbolOf(JSProperty::class.java, property)}")
    // obj.foo and obj.qux go through the qualifier; the bare foo has none.
    for (reference in listOf(QualifiedReference(Reference("obj"), "foo"), QualifiedReference(Reference("obj"), "qux"), Reference("foo")))
      println("reference ${reference.text}: symbol ${symbolOf(JSReferenceExpression::class.java, reference)}")
    // the types the web symbols add to `obj` where it is indexed, as the type evaluator asks the framework handlers
    val handler = JSFrameworkSpecificHandler.EP_NAME.extensionList.single()
    // Only the four literals inside obj[...] have an IndexedAccess parent, so obj's additional
    // types are asked for four times, once per literal.
    for (qualifier in literals.mapNotNull { (it.parent as? IndexedAccess)?.qualifier })
      println("type of ${qualifier.parent?.text}: additional ${handler.getAdditionalTypes(qualifier, qualifier, JSEvaluateContext(null)).map { it.getTypeText() }}")
    // Removes the configurator registered above.
    Disposer.dispose(disposable)
  }

  private class TagName(text: String) : PsiElementBase(text), ASTNode {
    override val elementType = JSDocTokenTypes.DOC_TAG_NAME
  }

  private class Tag(vararg children: PsiElementBase) : PsiElementBase(*children), JSDocTag

  private fun unusedImports(project: Project) {
    parsed(project, "m.js", "export function alpha(x) {}\nexport const beta = 1, gamma = 2;\n")
    parsed(project, "def.js", "export default function Def() {}\n")
    // app.js imports alpha, beta as b2 and gamma from m, the default Def, "./side" for its side
    // effect, legacy under a suppression comment, and the type Shape. Only alpha and b2 are used,
    // on its last line.
    val file = parsed(project, "app.js", "import {alpha, beta as b2, gamma} from './m';\nimport Def from './def';\nimport './side';\n" +
                                         "// noinspection ES6UnusedImports\nimport {legacy} from './legacy';\nimport type {Shape} from './shapes';\nalpha(b2);\n")
    for (declaration in SyntaxTraverser.psiTraverser(file).filter(ES6ImportDeclaration::class.java)) {
      val info = ES6UnusedImportsHelper.getInfo(declaration)
      // Unused bindings and specifiers are merged and sorted, so the order printed is fixed.
      println("unused in ${declaration.text.trim()} names ${(info.unusedBindings + info.unusedSpecifiers).map { it.text }.sorted()}, " +
              "all unused ${info.isAllUnused}, side-effect import ${info.isSideEffectImport}, suppressed ${ES6UnusedImportsHelper.isES6SuppressedUnused(declaration)}")
    }
  }

  private fun parameterInfo(project: Project) {
    // single throws unless exactly one registered parameter-info handler is a
    // JSParameterInfoHandler.
    val handler = ExtensionPointName<Any>("com.intellij.codeInsight.parameterInfo").extensionList.filterIsInstance<JSParameterInfoHandler>().single()
    // "|" marks the caret in each call. g takes three parameters and h one, so the calls of h with
    // two arguments do not fit it.
    val calls = listOf("g(1, h(2), |)", "h(|2)", "g(1|)", "g(\"a,b\", |2)", "h(1, 2|)", "g([1, 2], |3)", "g({a: 1, b: 2}, |3)", "g(-1, |7)",
                       "g(!x, |1)", "g(a ? b : c, |1)", "g(a[0], |1)", "g(i => i + 1, |2)", "h(-1, 2|)", "h(a ? b : c, 2|)", "h(!x, 2|)", "h(a + b, 2|)",
                       "h((a), 2|)")
    // calls.js declares g and h, then holds each call with its "|" removed, one per line.
    val file = parsed(project, "calls.js", "function g(a, b, c) {}\nfunction h(n) {}\n" + calls.joinToString("") { it.replace("|", "") + ";\n" })
    for (call in calls) {
      // The caret is where the call's text first occurs plus the index of "|". Because indexOf
      // finds the first match, h(|2) lands inside the h(2) nested in the first call of g, at its
      // start plus 2.
      val info = handler.collectParameterInfo(file, file.text.indexOf(call.replace("|", "")) + call.indexOf('|'))
      println("parameter info at $call: " + (info?.let {
        // Each signature prints its parameters, with "(does not fit)" where enabled is false, then
        // the current parameter index.
        it.signatures.zip(it.enabled).joinToString { (signature, enabled) -> "(" + signature.parameters.joinToString { p -> p.text } + ")" + if (enabled) "" else " (does not fit)" } +
        ", current parameter ${it.currentParameterIndex}" } ?: "none"))
    }
    // Offset 3 falls inside the word "function" of g's declaration, outside any call.
    println("parameter info in the function's header: ${handler.collectParameterInfo(file, 3)}")
  }

  private fun jsDocTags(project: Project) {
    val disposable = Disposer.newDisposable()
    // Every location gets the same four block tags, param, return, returns and throws, so
    // completion can offer only these.
    ExtensionPointName<WebSymbolsQueryConfigurator>("com.intellij.webSymbols.queryConfigurator").point.registerExtension(
      object : WebSymbolsQueryConfigurator {
        override fun getScope(location: PsiElement?, allowResolve: Boolean) = listOf(object : WebSymbolsScope {
          override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind): List<WebSymbol> =
            if (qualifiedKind == JSDOC_BLOCK_TAGS) listOf("param", "return", "returns", "throws").map { symbolNamed(qualifiedKind, it) } else emptyList()
        })
      }, disposable)
    val provider = JSDocTagWebSymbolsCompletionProvider()
    // Each typed prefix is completed and one item picked: returns after @ret, return after @re,
    // and nothing after @th.
    for ((typed, pick) in listOf("@ret" to "returns", "@re" to "return", "@th" to null)) {
      val name = TagName(typed)
      val file = PsiFileBase(project, LightVirtualFile("doc.js", "/** $typed */"), PlainTextLanguage.INSTANCE,
                             PsiElementBase("/** "), Tag(name), PsiElementBase(" */"))
      val result = CompletionResultSet("")
      // Completion is asked at the end of the typed name, 4 plus its length, for example 8 for
      // @ret.
      provider.addCompletions(CompletionParameters(name, file, 4 + typed.length), result)
      // The insertion context runs from 5, just after the "@", to the end of the name, so the
      // picked item replaces the typed letters; no item is picked for @th.
      result.elements.firstOrNull { it.lookupString == pick }?.handleInsert(InsertionContext(file, 5, 4 + typed.length))
      // returnTag is printed after each pass, showing which of return and returns the provider has
      // remembered.
      println("JSDoc $typed: offered ${result.elements.map { it.lookupString }}, picked $pick; return tag now ${JSDocTagWebSymbolsCompletionProvider.returnTag}")
    }
    // a tag's name refers to the tag's symbol (after the '@'); an unknown tag refers to none
    val point = ExtensionPointName<PsiWebSymbolReferenceProvider<PsiExternalReferenceHost>>("com.intellij.webSymbols.psiReferenceProvider").point
    // zip pairs each reference provider with its attributes; single throws unless exactly one is
    // registered for JSDocTag.
    val tagReferences = point.attributeList.zip(point.extensionList).single { it.first.first["hostElementClass"] == JSDocTag::class.java.name }.second
    // @retrun is none of the four tags the configurator gives.
    for (typed in listOf("@returns", "@param", "@retrun")) {
      // Each tag is a space followed by its name, so the printed name offset is counted within the
      // tag.
      val tag = object : PsiElementBase(PsiElementBase(" "), TagName(typed)), JSDocTag, PsiExternalReferenceHost {}
      println("JSDoc tag $typed: name at ${tagReferences.getReferencedSymbolNameOffset(tag)}, " +
              "symbol ${tagReferences.getReferencedSymbol(tag)?.let { "${it.namespace}/${it.kind}/${it.name}" }}")
    }
    val plain = PsiElementBase("@ret")
    PsiFileBase(project, LightVirtualFile("plain.js", "@ret"), PlainTextLanguage.INSTANCE, plain)
    // plain sits alone in a plain-text file with no tag around it, and completion is asked at its
    // end, offset 4.
    val outside = CompletionResultSet("").also { provider.addCompletions(CompletionParameters(plain, plain.containingFile!!, 4), it) }
    println("'@ret' outside a JSDoc tag: offered ${outside.elements.map { it.lookupString }}")
    // Clears the remembered return tag before the configurator goes.
    JSDocTagWebSymbolsCompletionProvider.clearReturnTag()
    Disposer.dispose(disposable)
  }

  /** [text] written to [name] in [project]'s folder, and the file the project's PSI manager parses from it, as the host opens a file. */
  private fun parsed(project: Project, name: String, text: String): PsiFile {
    // Files.writeString replaces any earlier file of that name and returns the path, which is
    // found in the local file system and parsed; either lookup failing stops the run through !!.
    val path = Files.writeString(Path.of(project.basePath!!).resolve(name), text)
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!)!!
  }

  private fun defaultExports(project: Project) {
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it is JSConvertDefaultExportToSpecifierIntention }
    // a.js exports a default function, b.js a default class beside a named x, and c.js g as
    // default through a specifier; main.js imports all three defaults.
    val files = mapOf("a.js" to "export default function f() {}\n", "b.js" to "export default class C {}\nexport const x = 1;\n",
                      "c.js" to "function g() {}\nexport {g as default};\n",
                      "main.js" to "import f from \"./a\";\nimport C, {x} from \"./b\";\nimport g from \"./c\";\nf(new C(x), g);\n").mapValues { (name, text) ->
      parsed(project, name, text)
    }
    // The carets sit on a.js's "function", on "C," in main.js's import, on "default" in c.js, and
    // on f's use in main.js. The parsed files are kept, so after each invoke every file's current
    // text is printed.
    for ((name, caretAt) in listOf("a.js" to "function", "main.js" to "C,", "c.js" to "default", "main.js" to "f(new")) {
      val file = files.getValue(name)
      // Each pass builds a new editor over the file's current text, so it starts from the text the
      // previous pass left.
      val editor = EditorImpl(DocumentImpl(file.text), project).apply { caretModel.moveToOffset(file.text.indexOf(caretAt)) }
      // An intention not available at the caret is printed as such and skipped.
      if (!intention.isAvailable(project, editor, file)) {
        println("'${intention.text}' at '$caretAt' in $name: not available")
        continue
      }
      intention.invoke(project, editor, file)
      println("'${intention.text}' at '$caretAt' in $name: " + files.entries.joinToString(" | ") { (n, f) -> "$n: ${f.text.trim().replace("\n", " ")}" })
    }
  }

  private fun keywords(project: Project) {
    // !! stops the run if no insert handler exists for the constructor keyword.
    val handler = JSKeywordInsertHandlers.getInsertHandlerForKeyword(JSCompletionKeyword.CONSTRUCTOR)!!
    val item = object : LookupElement() { override val lookupString = "constructor" }
    // Five cases: a derived class, a base class, a class extending React.Component, a derived
    // class implementing two interfaces, and a variable named constructor outside any class.
    for ((i, text) in listOf("class Dog extends Animal {\n  constructor\n}", "class Animal {\n  constructor\n}",
                             "class Button extends React.Component {\n  constructor\n}",
                             "class Cat extends Animal implements Pet, Named {\n  constructor\n}", "let constructor = 1;").withIndex()) {
      val file = parsed(project, "keywords$i.ts", text)
      val start = text.indexOf("constructor")
      // The context spans the "constructor" already in the text, from its first index to 11
      // characters on.
      val context = InsertionContext(file, start, start + item.lookupString.length)
      handler.handleInsert(context, item)
      val caret = context.editor.caretModel.offset
      // The caret the handler leaves is shown as "|" in the file's new text, with newlines
      // flattened to spaces.
      println("'constructor' completed in ${text.replace("\n", " ")}: ${file.text.replace("\n", " ").let { it.substring(0, caret) + "|" + it.substring(caret) }}")
    }
  }

  private fun smartCast(project: Project) {
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.single { it is TypeScriptDisableSmartCastIntention }
    // Inside the typeof guard x is narrowed to string; on the last return it is not.
    val text = "function f(x) {\n  if (typeof x === \"string\") return x;\n  return x;\n}"
    val file = parsed(project, "guards.ts", text)
    val editor = EditorImpl(DocumentImpl(text), project)
    // Each "return x" plus 7 is the x, since "return " is 7 characters; the third place is the
    // indentation before "if".
    val places = listOf("x inside the guard" to text.indexOf("return x") + 7, "x after the guard" to text.lastIndexOf("return x") + 7,
                        "a space" to text.indexOf("  if"))
    for ((place, offset) in places) {
      editor.caretModel.moveToOffset(offset)
      println("'${intention.text}' at $place: ${if (intention.isAvailable(project, editor, file)) "offered" else "not offered"}")
    }
    // The intention is invoked with the caret back on the narrowed x.
    editor.caretModel.moveToOffset(places[0].second)
    intention.invoke(project, editor, file)
    // The last entry of Notification.shown is taken as the one the invoke just showed.
    val notification = Notification.shown.last()
    println("invoked: notification '${notification.title}'; offered again: ${intention.isAvailable(project, editor, file)}")
    // Activates the notification's link with the description "undo", as a click on it would.
    notification.hyperlinkListener!!.hyperlinkUpdate(notification, HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, "undo"))
    println("after 'Undo': offered ${intention.isAvailable(project, editor, file)}, notification expired ${notification.isExpired}")
  }

  private fun predefinedLibraries(project: Project) {
    val manager = JSPredefinedLibraryManager.getPredefinedLibraryManager(project)
    val jquery = LightVirtualFile("jquery.d.ts", "declare var $: any;")
    val lodash = LightVirtualFile("lodash.d.ts", "declare var _: any;")
    // Asked before the provider below is registered.
    println("predefined library files before any provider: ${manager.libraryFiles.map { it.name }}")
    val disposable = Disposer.newDisposable()
    // The provider returns two models, jquery and lodash, each holding one light file.
    JSPredefinedLibraryProvider.EP_NAME.point.registerExtension(object : JSPredefinedLibraryProvider {
      override fun getPredefinedLibraries(project: Project) = arrayOf(ScriptingLibraryModel("jquery", setOf(jquery)), ScriptingLibraryModel("lodash", setOf(lodash)))
    }, disposable)
    println("with a provider of jquery and lodash: files ${manager.libraryFiles.map { it.name }}, models ${manager.libraryModels.map { it.name }}; " +
            "lodash.d.ts predefined ${manager.isPredefinedFile(lodash)}, found by name ${manager.findPredefinedFileByName("jquery.d.ts")?.name}; " +
            "a null file predefined ${manager.isPredefinedFile(null)}; required for ES5 ${manager.getRequiredLibraryFilesForResolve(JSLanguageLevel.ES5).size} files")
    // The last print comes after the provider is removed.
    Disposer.dispose(disposable)
    println("the provider gone: files ${manager.libraryFiles.map { it.name }}")
  }

  private fun imports(project: Project) {
    val dir = Files.createTempDirectory("imports")
    // a.js imports b and re-exports lib/c, b.js requires lib/c, and d.js imports "./missing", for
    // which no file is written.
    mapOf("a.js" to "import { b } from './b';\nexport * from './lib/c';", "b.js" to "const c = require('./lib/c');",
          "lib/c.js" to "export const c = 1;", "d.js" to "import x from './missing';").forEach { (name, text) ->
      Files.createDirectories(dir.resolve(name).parent)
      Files.writeString(dir.resolve(name), text)
    }
    val root = LocalFileSystem.getInstance().findFileByPath(dir.toString())!!
    // The include covers the whole folder, so rootFiles are the script files found under it.
    val imports = JSFileImportsImpl(project, JSSimpleFileInclude(project, root))
    // Sorted by path so the order is fixed, and each file's reached files are printed relative to
    // the root.
    for (file in imports.rootFiles.sortedBy { it.path }) {
      val out = mutableListOf<String>()
      imports.getOutFiles(file) { out += VfsUtilCore.getRelativePath(it, root)!! }
      println("imports of ${VfsUtilCore.getRelativePath(file, root)}: $out")
    }
  }

  private fun importPaths() {
    val dir = Files.createTempDirectory("importPaths")
    mapOf("package.json" to "{}", "tsconfig.json" to """{"compilerOptions": {"paths": {"@app/*": ["src/*"]}}}""", "test/t.ts" to "",
          "src/a.ts" to "export function one() { return 1; }", "src/util/b.ts" to "export function twice(n) { return n * 2; }",
          "src/util/index.ts" to "export { twice } from './b';", "src/lib/index.ts" to "export * from './c';", "src/lib/c.ts" to "export default function three() { return 3; }",
          "node_modules/lodash/package.json" to """{"main": "lodash.js"}""", "node_modules/lodash/lodash.js" to "export function chunk(a) { }",
          "src/main.ts" to "let n = tw;\nlet m = on;\nlet k = zz;\n")
      .forEach { (name, text) ->
        Files.createDirectories(dir.resolve(name).parent)
        Files.writeString(dir.resolve(name), text)
      }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    fun parsed(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
    // Each row gives the importing file, the declaring file, the name, and a module to exclude
    // from the search, empty for none; a List destructures through component1 to component4.
    for ((place, from, name, excluded) in listOf(listOf("src/a.ts", "src/util/b.ts", "twice", ""), listOf("src/util/b.ts", "src/a.ts", "one", ""),
                                                 listOf("src/a.ts", "src/lib/c.ts", "three", ""), listOf("src/a.ts", "node_modules/lodash/lodash.js", "chunk", ""),
                                                 listOf("src/a.ts", "node_modules/lodash/lodash.js", "chunk", "lodash"),
                                                 listOf("test/t.ts", "src/util/b.ts", "twice", ""))) {
      // first throws if the declaring file has no function of that name.
      val function = SyntaxTraverser.psiTraverser(parsed(from)).filter(JSFunction::class.java).first { (it as PsiNamedElement).name == name }
      val offers = mutableListOf<JSImportDescriptor>()
      val configuration = JSImportPathConfiguration(parsed(place), function, name, null)
      val builder = JSImportPathBuilder.createBuilder(configuration)
      // The first pass keeps every descriptor by returning true. The second goes through the
      // search processor, which gets the excluded module and stores its pick in found.
      builder.processDescriptorsWithModuleName { offers += it; true }
      val found = Ref<JSImportDescriptor>()
      builder.processDescriptorsWithModuleName(JSImportPathBuilder.createSearchProcessor(found, if (excluded.isEmpty()) emptyArray() else arrayOf(excluded)))
      println("auto-import of $name (${from}) into $place${if (excluded.isEmpty()) "" else ", '$excluded' excluded"}: " +
              "${found.get()?.let { "import ${it.importType} from '${it.moduleName}'" } ?: "nothing"} (offered: ${offers.map { it.moduleName }})")
    }
    // completion of a name no import brings in yet offers the names other files export; picking one adds its import
    val main = parsed("src/main.ts")
    for (prefix in listOf("tw", "on", "zz")) {
      // main.ts holds "let n = tw;", "let m = on;" and "let k = zz;", so each prefix is the
      // reference on its line.
      val reference = SyntaxTraverser.psiTraverser(main).filter(JSReferenceExpression::class.java).first { it.text == prefix }
      val result = CompletionResultSet(prefix)
      JSImportCompletionUtil.addExportedVariants(reference, emptyList(), result)
      val item = result.elements.firstOrNull()
      // The context spans the prefix where it stands before its ";". After the first item's
      // insert, the document's first line shows the import it added.
      val context = InsertionContext(main, main.text.indexOf("$prefix;"), main.text.indexOf("$prefix;") + prefix.length)
      item?.handleInsert(context)
      println("completion of '$prefix' in src/main.ts: ${result.elements.map { it.lookupString }}" +
              (item?.let { ", picking ${it.lookupString} adds: ${context.document.text.lines().first()}" } ?: ""))
    }
    // This step opened its own project, so it closes it here.
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun evaluationCache(project: Project) {
    // A quoted string, a number and a bare name, all as Literal elements in one light file.
    val literals = listOf("\"x\"", "42", "x").map(::Literal)
    val file = PsiFileBase(project, LightVirtualFile("types.js", ""), PlainTextLanguage.INSTANCE, *literals.toTypedArray())
    val context = JSEvaluateContext(file, false, true)
    for (literal in literals) {
      val first = JSEvaluationCache.getElementType(literal, context)
      println("type of ${literal.text}: ${JSEvaluationCache.getTypeFromEvaluator(literal)?.getTypeText()}, " +
              "asked again: ${if (JSEvaluationCache.getElementType(literal, context) === first) "cached" else "evaluated again"}")
    }
    val before = JSEvaluationCache.getElementType(literals[1], context)
    // Raises the global PSI modification count; the identity test after it shows whether the
    // cached type of 42 was dropped.
    PsiModificationTracker.incModificationCount()
    println("after a PSI change the type of 42 is evaluated again: ${JSEvaluationCache.getElementType(literals[1], context) !== before}")
  }

  private class Member(override val name: String) : PsiElementBase(PsiElementBase(name)), JSPsiElementBase {
    /**
     * The member's only child is its name, which is also its name identifier.
     */
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  /**
   * The name comes first, then the members between brace elements. Super classes are plain names,
   * resolved by nothing here.
   */
  private class ClassDecl(override val name: String, override val isInterface: Boolean, override val superClassNames: List<String>,
                          vararg members: Member) : PsiElementBase(PsiElementBase(name), PsiElementBase(" { "), *members, PsiElementBase(" } ")), JSClass {
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  private fun inheritors(project: Project) {
    val provider = ExtensionPointName<CodeVisionProviderBase>("com.intellij.codeInsight.daemonBoundCodeVisionProvider").extensionList.single()
    // Named is an interface with a name member. Dog extends Animal, implements Named and has speak
    // and name; Cat has only name.
    val named = ClassDecl("Named", true, emptyList(), Member("name"))
    val animal = ClassDecl("Animal", false, emptyList(), Member("speak"))
    val dog = ClassDecl("Dog", false, listOf("Animal", "Named"), Member("speak"), Member("name"))
    val cat = ClassDecl("Cat", false, listOf("Animal", "Named"), Member("name"))
    val file = PsiFileBase(project, LightVirtualFile("animals.ts", ""), PlainTextLanguage.INSTANCE, named, animal, dog, cat)
    val elements = listOf(named, animal, dog, cat).flatMap { listOf(it) + it.children.filterIsInstance<Member>() }
    // Elements are each class followed by its members, and only those the provider accepts, in a
    // file it accepts, get a line.
    for (element in elements.filter { provider.acceptsFile(file) && provider.acceptsElement(it) }) {
      println("code vision at ${(element as JSNamedElement).name}${if (element is Member) " of " + (element.parent as JSClass).name else ""}: " +
              "${provider.getVisionInfo(element, file)?.text}")
    }
    // A text file, to show whether the provider accepts a file that is not TypeScript.
    val notes = PsiFileBase(project, LightVirtualFile("notes.txt", ""), PlainTextLanguage.INSTANCE, PsiElementBase("text"))
    println("code vision in notes.txt: accepted ${provider.acceptsFile(notes)}")
    // A click on Animal's hint, after which lastTargets holds the elements it navigates to.
    provider.handleClick(EditorImpl(DocumentImpl(file.text), project), animal, null)
    println("a click on Animal's hint navigates to ${JavaScriptLineMarkerProvider.lastTargets.map { (it as JSNamedElement).name }}")
  }

  /**
   * A web symbol with the given name in the namespace and kind of qualifiedKind, and no
   * properties.
   */
  private fun symbolNamed(qualifiedKind: WebSymbolQualifiedKind, symbolName: String) = object : WebSymbol {
    override val namespace = qualifiedKind.namespace
    override val kind = qualifiedKind.kind
    override val name = symbolName
  }

  // last third: Node, npm, package.json, test runners, project templates
  private fun node() {
    val dir = Files.createTempDirectory("part005-node")
    // .npmrc maps the @acme scope to a registry of its own, which registries() looks up.
    Files.writeString(dir.resolve(".npmrc"), "@acme:registry=https://r\n")
    Files.writeString(dir.resolve("package.json"), "{\"name\": \"demo\", \"version\": \"1.0.0\"}\n")
    Files.createDirectories(dir.resolve("web"))
    // web holds a package.json beside a README.md for packageJsonFiles.
    Files.writeString(dir.resolve("web/package.json"), "{\"name\": \"web\"}\n")
    Files.writeString(dir.resolve("web/README.md"), "# web\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    packageManager(project, dir)
    registries(project, dir)
    packageJsonFiles(project, dir)
    playwrightSettings(project, dir)
    jest(project, dir)
    // This project is closed before the steps that open their own.
    ProjectManager.getInstance().closeAndDispose(project)
    webProjectTemplates()
    learnPage()
    dependencyNotifications()
  }

  /** The package.json notifier (a startup activity of plugin.xml) on projects whose package.json has dependencies: none
   *  installed, one of two installed, all installed, and a broken package.json; then the missing ones are installed. */
  private fun dependencyNotifications() {
    // left-pad is a dependency and is-odd a dev dependency.
    val dependencies = "{\"name\": \"app\", \"dependencies\": {\"left-pad\": \"^1.3.0\"}, \"devDependencies\": {\"is-odd\": \"^3.0.1\"}}"
    val samples = listOf("nothing installed" to emptyList(), "left-pad installed, is-odd not" to listOf("left-pad"),
                         "both installed" to listOf("left-pad", "is-odd"), "broken (cut off)" to emptyList())
    // The count before the projects open, so only notifications shown after it are read.
    val shown = Notification.shown.size
    val projects = samples.map { (name, installed) ->
      val dir = Files.createTempDirectory("part005-deps")
      // The broken sample's package.json stops mid-object, so it cannot be parsed.
      Files.writeString(dir.resolve("package.json"), if (name.startsWith("broken")) "{\"dependencies\": {\"left-pad\"" else dependencies)
      // A package counts as installed through a node_modules folder holding a package.json that
      // names it.
      for (pkg in installed) Files.createDirectories(dir.resolve("node_modules/$pkg")).resolve("package.json").let { Files.writeString(it, "{\"name\": \"$pkg\"}") }
      ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    }
    // A fixed three seconds for the startup activity to run on all four projects.
    Thread.sleep(3000)
    val notifications = Notification.shown.drop(shown).filter { it.groupId == "Dependencies from package.json" }
    for ((project, sample) in projects.zip(samples)) {
      // A notification belongs to a project when its content holds the project's path;
      // singleOrNull gives none when there is no match or more than one.
      val notification = notifications.singleOrNull { project.basePath!! in it.content }
      println("package.json with dependencies, ${sample.first}: " +
              (notification?.let { "\"${it.title}\" ${it.content.replace(project.basePath!!, "<project>")} [${it.actions.joinToString { a -> a.templateText.orEmpty() }}]" } ?: "no notification"))
    }
    val (project, dir) = projects[0].let { it to Path.of(it.basePath!!) }
    // Both packages are then installed in the first project, and the manager is told its
    // package.json changed.
    for (pkg in listOf("left-pad", "is-odd")) Files.createDirectories(dir.resolve("node_modules/$pkg")).resolve("package.json").let { Files.writeString(it, "{\"name\": \"$pkg\"}") }
    PackageJsonFileManager.getInstance(project).onPackageJsonContentChanged(LocalFileSystem.getInstance().findFileByPath(dir.resolve("package.json").toString())!!)
    Thread.sleep(2000)
    // A first project with no notification also prints as "still shown", since == true fails on
    // null.
    println("after installing them: the first notification ${if (notifications.firstOrNull { project.basePath!! in it.content }?.isExpired == true) "expired" else "still shown"}")
    projects.forEach { ProjectManager.getInstance().closeAndDispose(it) }
  }

  /** The JavaScript language as the new-project wizard hands it in. */
  private object JavaScript : Language("javascript") {
    /**
     * Files of this language get the JavaScript file type.
     */
    override fun getAssociatedFileType() = JavaScriptFileType.INSTANCE
  }

  /** The web-project generator (plugin.xml) on the template archive the plugin ships, made here; samples with git, and without. */
  private fun webProjectTemplates() {
    val plugins = Files.createTempDirectory("part005-plugins")
    // The plugins path points at a new folder, so the generator finds the archives written below
    // there.
    System.setProperty("idea.plugins.path", plugins.toString())
    val templates = plugins.resolve("JavaScriptLanguage/resources/projectTemplates/javascript")
    Files.createDirectories(templates)
    // with_samples.zip holds a package.json with PROJECT_NAME and USER placeholders, a source file
    // and a README, while no_samples.zip holds only a package.json. ${'$'} writes a literal "$",
    // so Kotlin leaves the ${...} text alone.
    for ((archive, files) in listOf("with_samples.zip" to mapOf("package.json" to "{\"name\": \"${'$'}{PROJECT_NAME}\", \"author\": \"${'$'}{USER}\"}\n",
                                                              "src/index.js" to "console.log('hello')\n", "README.md" to "# sample\n"),
                                    "no_samples.zip" to mapOf("package.json" to "{\"name\": \"${'$'}{PROJECT_NAME}\"}\n"))) {
      ZipOutputStream(Files.newOutputStream(templates.resolve(archive))).use { zip ->
        files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
      }
    }
    val generator = ExtensionPointName<NewWebProjectTemplate>("com.intellij.directoryProjectGenerator").extensionList.single()
    for (samples in listOf(true, false)) {
      val dir = Files.createTempDirectory("part005-web-$samples")
      val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
      // samples also sets initGit, so git is set up only in the run with samples.
      generator.generateProject(project, LocalFileSystem.getInstance().findFileByPath(dir.toString())!!, NewWebProjectTemplate.Settings(JavaScript, samples, initGit = samples))
      // the work goes on in the background: the merged package.json (a document), then git's index
      val documents = FileDocumentManager.getInstance()
      val deadline = System.currentTimeMillis() + 10_000
      // && binds tighter than ||, so this waits up to 10 s while no document is unsaved, or, with
      // samples, while .git/index is absent.
      while ((documents.unsavedDocuments.isEmpty() || samples && !Files.exists(dir.resolve(".git/index"))) && System.currentTimeMillis() < deadline) Thread.sleep(50)
      // Saving writes the merged package.json, so the file read below has the merged text.
      documents.run { unsavedDocuments.forEach(::saveDocument) }
      // Files under .git are left out of the list.
      println("web project (samples $samples): files ${Files.walk(dir).filter { Files.isRegularFile(it) && !dir.relativize(it).startsWith(".git") }.map { dir.relativize(it).toString() }.sorted().toList()}, " +
              "git ${Files.isDirectory(dir.resolve(".git"))}, package.json ${Files.readString(dir.resolve("package.json")).trim()}")
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  /** The learn project's page, opened twice (the second run clears the first one's folder), on the learn zip the plugin ships, made here. */
  private fun learnPage() {
    // Reads the plugins path set by webProjectTemplates, so it must run after it.
    val learn = Path.of(System.getProperty("idea.plugins.path"), "JavaScriptLanguage/resources/projectTemplates/learnProject")
    Files.createDirectories(learn)
    ZipOutputStream(Files.newOutputStream(learn.resolve("webstorm-learn.zip"))).use { zip ->
      zip.putNextEntry(ZipEntry("learn-webstorm.html"))
      // Three placeholders: an action name, IS_DARK, and a name no action has.
      zip.write("<p>Find action: ${'$'}{GotoAction}, dark: ${'$'}{IS_DARK}, unknown: ${'$'}{NoSuchAction}</p>\n".toByteArray())
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part005-learn").toString())!!
    val properties = PropertiesComponent.getInstance()
    repeat(2) {
      // The tooltip key is cleared before each open, and its reappearance is taken as openPage
      // having finished.
      properties.setValue("got.it.tooltip.web.preview.reload.on.save", null)
      LearnWebstormInitializer.openPage(project)
      val deadline = System.currentTimeMillis() + 10_000
      while (properties.getValue("got.it.tooltip.web.preview.reload.on.save") == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
      // Temp folders whose name starts with webstorm-learn; single throws unless exactly one
      // exists, which is how the second run shows the first one's folder was cleared.
      val folders = Files.list(Path.of(FileUtil.getTempDirectory())).use { list -> list.filter { it.fileName.toString().startsWith("webstorm-learn") }.toList() }
      val page = folders.single().resolve("learn-webstorm.html")
      println("learn page ${it + 1}: ${folders.size} learn folder, ${FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(page)!!)!!.text.trim()}, " +
              "preview tooltip marked shown: ${properties.getValue("got.it.tooltip.web.preview.reload.on.save")}")
    }
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** Jest's detector as the JavaScript plugin finds it (extension point), asked for the folders of two package.json files and one broken. */
  private fun jest(project: Project, dir: Path) {
    // app has jest as a dev dependency, lib only mocha, and broken a package.json that stops
    // mid-object.
    for ((folder, packageJson) in listOf("app" to "{\"devDependencies\": {\"jest\": \"^29.0.0\"}}", "lib" to "{\"dependencies\": {\"mocha\": \"^10.0.0\"}}",
                                         "broken" to "{\"devDependencies\": {\"jest\"")) {
      Files.createDirectories(dir.resolve("$folder/src"))
      Files.writeString(dir.resolve("$folder/package.json"), packageJson)
      val src = LocalFileSystem.getInstance().findFileByPath(dir.resolve("$folder/src").toString())!!
      println("Jest tests under $folder/src (package.json $packageJson): ${JestDetector.getInstance().hasTestsUnderDirectory(project, src)}")
    }
  }

  private fun packageManager(project: Project, dir: Path) {
    // The save option for npm and yarn, for dev and for regular dependencies.
    for (name in listOf("npm", "yarn")) for (dev in listOf(true, false)) {
      println("$name install option, dev dependency $dev: ${NpmUtil.getInstallSaveOption(NodePackageRef.create(name), dev)}")
    }
    // Both OrThrow calls end the run if no Node interpreter or npm package is configured, since
    // nothing here catches them.
    val interpreter = NodeJsInterpreterManager.getInstance(project).interpreterOrThrow
    val npm = NpmManager.getInstance(project).getPackageOrThrow(interpreter)
    val commandLine = NpmUtil.createNpmCommandLine(dir.toFile(), interpreter, npm, null, listOf("--version"))
    // Runs npm --version in the project folder with a 30 s timeout.
    val output = CapturingProcessRunner(commandLine.createProcessHandler()).runProcess(EmptyProgressIndicator(), 30_000)
    println("npm package ${npm.systemIndependentPath}: npm --version -> ${output.stdout.trim()}")
    try {
      // Only ExecutionException is caught and printed; if the call returns normally, nothing
      // prints.
      NpmUtil.resolvePackageRefOrThrow(NodePackageRef.create("no-such-manager"), project, interpreter)
    }
    catch (e: ExecutionException) {
      println("package manager \"no-such-manager\": ${e.message}")
    }
  }

  /** The registry service as the host makes it (a project service of plugin.xml); its callers are in its own package. */
  private fun registries(project: Project, dir: Path) {
    val serviceClass = Class.forName("com.intellij.javascript.nodejs.npm.registry.CustomNpmRegistryService")
    // findRegistry is made accessible so it can be invoked from here.
    val findRegistry = serviceClass.getDeclaredMethod("findRegistry", VirtualFile::class.java, String::class.java).apply { isAccessible = true }
    val service = project.getService(serviceClass)
    val root = LocalFileSystem.getInstance().findFileByPath(dir.toString())!!
    for (prefix in listOf("@acme/widgets", "left-pad", "@other/x")) {
      // A null result prints as the public registry; @acme/widgets matches the scope in .npmrc,
      // while the other two do not.
      println("registry of \"$prefix\" (npm config list --json): ${findRegistry.invoke(service, root, prefix) ?: "the public registry"}")
    }
  }

  private fun packageJsonFiles(project: Project, dir: Path) {
    // The connection is never disconnected, so any later change in this project prints as well.
    project.messageBus.connect().subscribe(PackageJsonFileManager.CHANGES_TOPIC, PackageJsonFileManager.PackageJsonChangesListener { events ->
      println("CHANGES_TOPIC: ${events.joinToString { "${it.type} ${dir.relativize(Path.of(it.file.path))}" }}")
    })
    val manager = PackageJsonFileManager.getInstance(project)
    val files = listOf("package.json", "web/package.json", "web/README.md").map { LocalFileSystem.getInstance().findFileByPath(dir.resolve(it).toString())!! }
    // README.md is passed along with the two package.json files, so the final list shows whether
    // it is kept.
    manager.onPackageJsonAdded(files)
    // An empty invokeAndWait waits for what the manager queued on the event thread, so its events
    // are published before the next call.
    ApplicationManager.getApplication().invokeAndWait {}
    manager.onPackageJsonContentChanged(files[0])
    ApplicationManager.getApplication().invokeAndWait {}
    // Printed relative to the project folder and sorted, so the order is fixed.
    println("package.json files: ${manager.validPackageJsonFiles.map { dir.relativize(Path.of(it.path)).toString() }.sorted()}")
  }

  private fun playwrightSettings(project: Project, dir: Path) {
    val builder = PlaywrightRunSettings.Builder()
    builder.configFilePath = dir.resolve("playwright.config.ts").toString()
    builder.nodeOptions = "--max-old-space-size=512"
    builder.workingDir = dir.toString()
    builder.cliOptions = "--headed"
    builder.envData = EnvironmentVariablesData.create(mapOf("CI" to "1"), true)
    // The scope is one test file, a.spec.ts, for which no file is written.
    builder.scope = JsTestRunScope(JsTestRunScope.Kind.TEST_FILE, dir.resolve("a.spec.ts").toString())
    val element = Element("configuration")
    // Written into a configuration element and read back from it; only the config path is
    // compared, and the other fields are printed.
    PlaywrightUtil.writeXml(element, builder.build())
    println("Playwright settings XML: ${XMLOutputter().outputString(element)}")
    val read = PlaywrightUtil.readXml(element)
    println("read back: config ${read.configFilePath == builder.configFilePath}, options ${read.nodeOptions}, cli ${read.cliOptions}, env ${read.envData}, scope ${read.scope.kind}")
    for (workingDir in listOf(dir.toString(), dir.resolve("missing").toString())) {
      try {
        // The config path is emptied and the working folder set first to the project folder, then
        // to a missing one; the message of each rejection is printed.
        PlaywrightUtil.checkRunConfiguration(PlaywrightRunConfiguration(project, read.copy(configFilePath = "", workingDir = workingDir)))
        println("run configuration in $workingDir: ok")
      }
      catch (e: RuntimeConfigurationException) {
        println("run configuration in $workingDir: ${e.message}")
      }
    }
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // services, editing and node run in this order, and each opens and closes its own projects.
    services()
    editing()
    node()
    ApplicationManager.getApplication().dispose()
    // the Swing event thread that the editors' inlay hints were applied on stays alive under exec:java
    System.exit(0)
  }
}
