/*
 * Connects the IDE to a TypeScript language-service process and serves highlighting, compiling,
 * quick fixes, navigation checks and type evaluation from it. Startup runs through
 * createLanguageServiceQueue: it finds a Node interpreter, builds a protocol whose ready consumer
 * unlocks a mutex, creates the server state and queue, waits for the ready message and then runs
 * the initialized callback. Highlighting first sends an update of open and unsaved documents, then
 * either issues synchronous diagnostic requests or a geterr request whose answers arrive as
 * events; receivedDiagnosticInfo routes those events to channels in myPendingChannels that
 * doGeterr awaits. Compiling, either requested or triggered by file changes, runs on the
 * JSLanguageServiceService coroutine scope or as updates queued in the server state. Most members
 * reach the server only through getServerStateIfStarted or getTypeScriptProcess and do nothing
 * when the process is missing or no longer valid.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.evaluation.JSQuickTypeService
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.linter.JSLinterExecutionSuppressor
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter
import com.intellij.lang.javascript.service.JSFileHighlightingInfo
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor
import com.intellij.lang.javascript.service.JSLanguageServiceCommandsCallBack
import com.intellij.lang.javascript.service.processCommands
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache
import com.intellij.lang.javascript.service.JSLanguageServiceInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceProcessConnector
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder.LOGGER
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer
import com.intellij.lang.javascript.service.JSLanguageServiceService
import com.intellij.lang.javascript.service.JSLanguageServiceToolWindowInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.JS_LANG_SERVICE_TRACER
import com.intellij.lang.javascript.service.futureWithServiceTraceSpan
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.javascript.service.protocol.LocalFilePath.Companion.asLocalFilePath
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider
import com.intellij.lang.typescript.compiler.UpdateFileInfo
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptLanguageServiceFixSet
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptSuppressByCommentFix
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ProjectInfoRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ProjectInfoRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.StatusCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SuggestionDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SyntacticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGeterrCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetProjectErrCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptTypeRequestKind
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.EmitResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.StatusResponseBody
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptProjectInfoResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptStatusResponse
import com.intellij.lang.typescript.compiler.ui.TypeScriptConfigurable
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lang.lsWidget.LanguageServiceWidgetItem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlAttribute
import com.intellij.serviceContainer.NonInjectable
import com.intellij.util.ThreeState
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.text.SemVer
import com.intellij.util.ui.update.Update
import icons.JavaScriptCoreIcons
import icons.JavaScriptLanguageIcons
import io.opentelemetry.api.trace.Span
import io.opentelemetry.context.Context
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.function.Consumer
import java.util.function.Predicate
import kotlin.jvm.JvmField
import kotlin.math.min
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.TestOnly

/**
 * The primary constructor is protected and marked NonInjectable; the public one-argument
 * constructor passes the fixed console id, while subclasses can pass their own, which reaches the
 * process connector together with the tool window manager.
 */
open class TypeScriptServerServiceImpl @NonInjectable protected constructor(project: Project, consoleId: String) :
  TypeScriptCompilerService(project) {
  /**
   * Settings object read on every enabled, recompile, main-file and project-errors check below, so
   * those checks see its current values at each call; JvmField exposes it to subclasses as a
   * field.
   */
  @JvmField
  protected val mySettings: TypeScriptCompilerSettings = TypeScriptCompilerSettings.getSettings(project)

  /**
   * Shared by every fix set this service builds in createFixSet, so quick fixes for the same file
   * go through one command cache for the service's whole life.
   */
  private val myQuickFixCache: JSLanguageServiceFileCommandCache = JSLanguageServiceFileCommandCache(this)

  /**
   * Notified through changed() after a ready message, after the initialized callback and in
   * initToolWindow, so listeners can re-read the service status.
   */
  private val myMessageBus: TypeScriptMessageBus = TypeScriptMessageBus.get(project)

  /**
   * Filled by resetState only when test initialization is prevented; it becomes the cause of the
   * exception thrown if the service starts anyway, and assertProcessStarted clears it.
   */
  private var disposeStack: Throwable? = null

  /**
   * Keyed by the project name carried by server events: a projectLoadingStart event stores a
   * started span under that name and the projectLoadingFinish event for the same name removes and
   * ends it.
   */
  private val projectLoadingSpans: ConcurrentHashMap<String, Span> = ConcurrentHashMap()

  /**
   * Set on every queue creation attempt, even when createProtocol returns null; the evaluation
   * support uses it for path conversion only when it is a JSLanguageServiceNodeStdProtocolBase and
   * otherwise works with local paths.
   */
  private var protocol: JSLanguageServiceProtocol? = null

  /**
   * Inner-class instance, so type evaluation calls back into this service for documents, commands,
   * paths and the lifecycle span.
   */
  override val typeEvaluationSupport: TypeScriptServiceEvaluationSupport = TypeScriptCompilerServiceEvaluationSupport(project)

  /**
   * Null in unit test mode; then no process connector exists, the default reporter comes from the
   * superclass and initToolWindow skips lazy initialization.
   */
  private val myToolWindowManager: JSLanguageServiceToolWindowManager? = createToolWindow(project)

  /**
   * Built only when a tool window manager exists; terminateStartedProcessUnderLock disconnects it
   * before the process is stopped.
   */
  private val processConnector: JSLanguageServiceQueue.ProcessConnector? =
    if (myToolWindowManager != null) JSLanguageServiceProcessConnector(project, consoleId, myToolWindowManager) else null

  /**
   * Updated from every response of updateSuspending with the compile scope and current service
   * info.
   */
  private val missedImportsEntries: TypeScriptMissedImportsEntries = TypeScriptMissedImportsEntries()

  /**
   * Per file, one channel for each doGeterr call still waiting; receivedDiagnosticInfo sends each
   * event to all of them, so two concurrent highlights of one file both see every diagnostic
   * event. An entry disappears when its last channel is removed.
   */
  private val myPendingChannels: ConcurrentHashMap<VirtualFile, List<Channel<ReceivedDiagnosticInfo>>> = ConcurrentHashMap()

  init {
    // a changed tsconfig drops its compiled project; the default config is refreshed on the server
    TypeScriptConfigService.Provider.get(project).addConfigListener({ config ->
      val state: TypeScriptServerState = getServerStateIfStarted() ?: return@addConfigListener
      // Runs only when a server state exists; without a started process the listener does nothing
      // at all.
      state.clearCompiledProject(config.path)
      val defaultConfig: VirtualFile? = state.defaultConfig
      if (defaultConfig != null && defaultConfig == config) {
        // The Update is identified by the default config file itself; when it runs it sends a
        // fresh update context built for that config with no context file.
        state.addUpdate(object : Update(defaultConfig) {
          override fun run() {
            // The queued update may run after the service was torn down; then it skips building a
            // context and sending anything.
            if (!isServiceCreated()) {
              return
            }
            // createUpdateContext requires the read lock, so only the context is built inside the
            // read action, while the update command is sent outside it.
            val context: JSLanguageServiceUpdateContext = ReadAction.compute<JSLanguageServiceUpdateContext, Throwable?> {
              createUpdateContext(null, defaultConfig)
            }
            update(context)
          }
        })
      }
    }, this)
  }

  /**
   * Injectable constructor used for the plain TypeScript service, with the fixed console id.
   */
  constructor(project: Project) : this(project, "Console")

  /**
   * Passed to the tool window reporter and to the server state on the ready message; subclasses
   * override it to label their own process.
   */
  open val processName: String get() = "TypeScript"

  /**
   * Null until the process is started and valid; the version itself is stored by the ready
   * consumer.
   */
  override fun getServiceVersion(): SemVer? = getServerStateIfStarted()?.getServerVersion()

  override val serviceSettings: TypeScriptServerServiceSettings? get() = null

  /**
   * The superclass initialization runs first, then the tool window is lazily set up and the
   * message bus notified.
   */
  override fun initializeOnce() {
    super.initializeOnce()
    initToolWindow()
  }

  /**
   * The cheap file checks run first and a plain TypeScript file is accepted without a read action;
   * other files need the config service, which runs under a read lock and answers false while
   * indexes are being built.
   */
  override fun isAcceptable(file: VirtualFile): Boolean {
    if (!TypeScriptLanguageServiceUtil.IS_VALID_FILE_FOR_SERVICE.value(file)) return false
    if (TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)) return true

    val configService: TypeScriptConfigService = TypeScriptConfigService.Provider.get(project)
    return ReadAction.compute<Boolean, Throwable?> {
      if (DumbService.isDumb(project)) return@compute false
      isAcceptableNonTsFile(project, configService, file)
    }
  }

  /**
   * A non-TypeScript file is accepted only when it has a JavaScript file type and the config that
   * includes it directly enables allowJs; a file with no such config is rejected.
   */
  protected open fun isAcceptableNonTsFile(
    project: Project,
    service: TypeScriptConfigService,
    virtualFile: VirtualFile,
  ): Boolean {
    if (!DialectDetector.JAVASCRIPT_FILE_TYPES.contains(virtualFile.fileType)) return false
    val config: TypeScriptConfig? = service.getDirectIncludePreferableConfig(virtualFile)
    return config?.allowJs() == true
  }

  /**
   * Depends only on the project-wide switch; the file argument plays no part in the result.
   */
  override fun isDisabledByContext(context: VirtualFile): Boolean {
    return !TypeScriptLanguageServiceUtil.isServiceEnabled(myProject)
  }

  /**
   * Checked before every compile or change-driven action: false for the default project, a
   * disposed project, or when the settings turn the service off.
   */
  private val isEnabled: Boolean
    get() {
      return !myProject.isDefault && !myProject.isDisposed && mySettings.useService()
    }

  /**
   * Returns at once: the clean command runs in a coroutine on the project-level language service
   * scope, and nothing happens when no service has been created.
   */
  override fun sendCleanCommandToCompiler(command: TypeScriptServiceCommandClean) {
    withServiceTraceSpan("sendCleanCommandToCompiler") {
      if (!isServiceCreated()) {
        return@withServiceTraceSpan
      }
      project.service<JSLanguageServiceService>().cs.launch {
        SendCleanCommandToCompiler(command, this@TypeScriptServerServiceImpl)(this)
      }
    }
  }

  /**
   * Feeds two independent paths: when recompile-on-changes is on, the files go to the compile
   * queue, and when a server state exists, each change is recorded in its content-changed queue,
   * which the compile paths drain through setUpdateForVfsChangedFiles.
   */
  override fun processVfsChangesForFiles(contentChanged: Collection<UpdateFileInfo>) {
    if (!isEnabled) {
      return
    }
    if (isReCompileOnChanges) {
      addToCompileQueueWithUpdate(contentChanged.mapTo(HashSet()) { it.file })
    }
    val serverState: TypeScriptServerState? = getServerStateIfStarted()
    if (serverState != null) {
      contentChanged.forEach { serverState.addFileToContentChangedQueue(it) }
    }
  }

  /**
   * Wraps the implementation in a read action, because it checks scopes and settings that need the
   * read lock.
   */
  private fun addToCompileQueueWithUpdate(files: Collection<VirtualFile>) {
    ReadAction.run<Throwable?> { addToCompileQueueWithUpdateImpl(files) }
  }

  @RequiresReadLock
  private fun addToCompileQueueWithUpdateImpl(files: Collection<VirtualFile>) {
    // Checked again here because callers such as the open-editor reply reach this method without
    // checking the settings first.
    if (!isReCompileOnChanges || !isEnabled) {
      return
    }
    // Only local, valid, in-scope files that the service did not generate itself remain; an empty
    // result stops before any update is queued.
    val fileNames: List<String> = getFileNamesForCompilation(files)
    if (fileNames.isEmpty()) {
      return
    }
    val serverState: TypeScriptServerState? = getServerStateIfStarted()
    if (serverState != null) {
      // deduplicate compile commands made on 'update' request with custom update policy
      val updater: TypeScriptCompileUpdater = TypeScriptCompileUpdater()
      // The update carries priority 10 and, when run, sends an update with a context for all
      // acceptable files before the compile tasks queued by addToCompileQueue do their work.
      serverState.addUpdate(object : Update(updater, 10) {
        override fun run() {
          if (!isServiceCreated()) {
            return
          }
          val context: JSLanguageServiceUpdateContext = ReadAction.compute<JSLanguageServiceUpdateContext, Throwable?> {
            createUpdateContext(null)
          }
          update(context)
        }
      })
    }
    // Called even when no server state exists; queueCompileTask then finds no state and queues
    // nothing.
    addToCompileQueue(fileNames)
  }

  @TestOnly
  fun assertProcessStarted() {
    // A test fails here when no process was started; on success the recorded dispose trace is
    // dropped so it can't be reported later.
    if (process == null) {
      throw IllegalStateException("The language service process was not started")
    }
    disposeStack = null
  }

  /**
   * Returns normalized names and paths; a file whose normalized path is null is dropped as well.
   * Files carrying the generated-file marker are left out, so compiler output never triggers
   * another compile.
   */
  private fun getFileNamesForCompilation(files: Collection<VirtualFile>): List<String> {
    val scope: GlobalSearchScope = getScope()

    return files
      .mapNotNull { file ->
        val liveFile: VirtualFile? = file
          .takeIf { file.isInLocalFileSystem && file.isValid && scope.accept(file) && file.getUserData(JSLanguageServiceQueue.Holder.GENERATED_FILE_MARKER) == null }
        liveFile?.let { normalizedNameAndPath(it) }
      }
  }

  /**
   * The update is sent without waiting; callers always get null instead of a future.
   */
  override fun update(context: JSLanguageServiceUpdateContext): CompletableFuture<Boolean>? {
    updateImpl(context)
    return null
  }

  /**
   * The work runs on the project service scope; a null result becomes an empty container, so the
   * returned future never completes with null.
   */
  override fun compileFile(file: VirtualFile, explicit: Boolean): CompletableFuture<JSLanguageServiceResultContainer>? {
    return project.service<JSLanguageServiceService>().cs.async {
      compileFileSuspending(file, explicit) ?: JSLanguageServiceResultContainer.getEmpty()
    }.asCompletableFuture()
  }

  /**
   * Every instance equals every other one and all share one hash code, so all compile-triggered
   * updates have the same identity and a queue that merges equal updates keeps only one of them.
   */
  private class TypeScriptCompileUpdater {
    override fun hashCode(): Int {
      return javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
      return other != null && javaClass == other.javaClass
    }
  }

  /**
   * One diagnostic event for a file: the kind tells whether it carries syntactic, semantic or
   * suggestion errors.
   */
  private class ReceivedDiagnosticInfo(val kind: DiagnosticEventKind, val errors: List<JSAnnotationError>)

  /**
   * Returns null when there is no valid process, the file is not compiled singly, compile-on-save
   * forbids it, or the server sends no answer; compileFile turns null into an empty result.
   */
  private suspend fun compileFileSuspending(file: VirtualFile, explicit: Boolean): JSLanguageServiceResultContainer? {
    val process = getTypeScriptProcess() ?: return null
    if (!checkState(process)) return null
    val state = process.serverState

    val path = file.path

    /**
     * Definition files and files that are not plain TypeScript files are never compiled one by
     * one.
     */
    if (TypeScriptUtil.isDefinitionFile(path) || !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)) return null

    val config = readAction { TypeScriptConfigService.Provider.get(myProject).getPreferableConfig(file) }
    /**
     * A config that explicitly turns compileOnSave off blocks only implicit compiles; an explicit
     * request compiles regardless.
     */
    if (config != null && !explicit && config.hasExplicitCompileOnSave() && !config.compileOnSave()) return null

    /**
     * Changed files are reloaded on the server first, so the compile works on current disk
     * content.
     */
    setUpdateForVfsChangedFiles(process)

    /**
     * The first implicit compile under a config not yet marked compiled turns into a whole-project
     * compile; compileProjectSuspending marks the config, so later implicit compiles of its files
     * go file by file.
     */
    if (!explicit && config != null && !state.isProjectCompiled(config.configFile.path)) {
      return compileProjectSuspending(config.configFile)
    }

    val argument = TypeScriptCompileFileArgs()
    /**
     * Explicit requests ask for a rich response and force the emit; implicit ones ask for neither.
     */
    argument.richResponse = explicit
    argument.forced = explicit
    argument.file = file.normalizedNameAndPath()?.asLocalFilePath()
    argument.projectFileName = config?.configFile?.normalizedNameAndPath()?.asLocalFilePath()

    /**
     * Adds content and source roots only for deprecated settings whose output directory uses
     * macros.
     */
    setMacroParamsIfNeeded(argument, file)

    val command = TypeScriptCompileCommand(argument)
    val result = process.execute(command)

    val answer = result?.answer ?: return null

    return processCompileResults(answer)
  }

  /**
   * Compile whole TypeScript project.
   * @param config configuration file.
   */
  override fun compileProject(config: VirtualFile): CompletableFuture<JSLanguageServiceResultContainer>?
    = project.service<JSLanguageServiceService>().cs.async {compileProjectSuspending(config) ?: JSLanguageServiceResultContainer.empty }.asCompletableFuture()

  /**
   * Returns null when there is no valid process, the status request fails or its body is missing;
   * otherwise either compiles through the server's project compile or compiles each file of the
   * config's graph and merges the results.
   */
  private suspend fun compileProjectSuspending(config: VirtualFile): JSLanguageServiceResultContainer? {
    val languageServiceProcess: TypeScriptLanguageServiceQueueImpl = this.getTypeScriptProcess() ?: return null
    if (!checkState(languageServiceProcess)) {
      return null
    }

    val state: TypeScriptServerState = languageServiceProcess.serverState
    // The config is marked compiled before the status request, so it counts as compiled even when
    // this attempt later returns null.
    state.setProjectCompiled(config.path)

    setUpdateForVfsChangedFiles(languageServiceProcess)

    // The status answer says, through compileOverride, whether the server can compile the whole
    // project in one command.
    val statusContainer = languageServiceProcess.execute(StatusCommand())
    if (statusContainer == null) return null

    val statusAnswer: JSLanguageServiceAnswer = statusContainer.answer ?: return null
    val statusResponse: TypeScriptStatusResponse? = gson.fromJson(statusAnswer.element, TypeScriptStatusResponse::class.java)
    if (statusResponse == null) {
      return null
    }
    val body: StatusResponseBody? = statusResponse.body
    if (body == null || !body.compileOverride) {
      // the server can't compile the project itself, so every file of the config's import graph is compiled
      val files: Set<VirtualFile> = readAction {
        val tsConfig = TypeScriptConfigService.Provider.parseConfigFile(myProject, config)
        if (tsConfig == null) return@readAction emptySet()
        val graph = JSConfigGraphCache.getService(myProject).getGraph(tsConfig)
        return@readAction graph.nodes
      }

      val results: MutableList<JSLanguageServiceResultContainer> = ArrayList<JSLanguageServiceResultContainer>()
      for (file in files) {
        // Each file is compiled as explicit, which skips the compileOnSave and project-compiled
        // checks and so never leads back into this method; files with a null result are left out
        // of the composed result.
        val result = compileFileSuspending(file, true)
        if (result != null) {
          results.add(result)
        }
      }
      return JSLanguageServiceResultContainer.compose(results)
    }
    else {
      // One forced compile command that names only the project file and no single file.
      val args = TypeScriptCompileFileArgs()
      args.richResponse = true
      args.forced = true
      val normalizedNameAndPath = normalizedNameAndPath(config)
      args.projectFileName = if (normalizedNameAndPath != null) LocalFilePath.asLocalFilePath(normalizedNameAndPath) else null

      val compileCommand = TypeScriptCompileCommand(args)
      val answerContainer = languageServiceProcess.execute(compileCommand)
      if (answerContainer == null) return null

      val answer = answerContainer.answer
      if (answer == null) return null

      return processCompileResults(answer)
    }
  }

  /**
   * Returns a future traced under the lifecycle span; it yields null without a valid process, and
   * otherwise asks for the project of the given config or file, including the list of its file
   * names, and parses the reply with Gson.
   */
  fun getProjectInfo(config: VirtualFile?, file: VirtualFile?): CompletableFuture<TypeScriptProjectInfoResponse?>? {
    return futureWithServiceTraceSpan<TypeScriptProjectInfoResponse?>(this, "getProjectInfo", myLifecycleSpan) {
      val process = this@TypeScriptServerServiceImpl.tsProcess
      if (process == null || !checkState(process)) return@futureWithServiceTraceSpan null

      val args = ProjectInfoRequestArgs()
      val normalizedNameAndPath = if (file == null) null else normalizedNameAndPath(file)
      args.file = if (normalizedNameAndPath != null) LocalFilePath.asLocalFilePath(normalizedNameAndPath) else null
      val normalizedConfigPath = if (config == null) null else normalizedNameAndPath(config)
      args.projectFileName = if (normalizedConfigPath != null) LocalFilePath.asLocalFilePath(normalizedConfigPath) else null
      args.needFileNameList = true
      val projectInfoRequest = ProjectInfoRequest(args)
      return@futureWithServiceTraceSpan sendCommand<TypeScriptProjectInfoResponse?>(projectInfoRequest, JSLanguageServiceCommandProcessor { _: JSLanguageServiceObject, answer: JSLanguageServiceAnswer ->
        gson.fromJson(answer.element, TypeScriptProjectInfoResponse::class.java)
      })
    }
  }

  /**
   * Tells the server that the last editor of the file closed; the command is sent without waiting,
   * and nothing is sent when the project check fails, no service exists or the service is
   * disabled.
   */
  override fun closeLastEditor(file: VirtualFile) {
    withServiceTraceSpan<Unit>(this, "closeLastEditor", myLifecycleSpan) {
      if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) {
        return@withServiceTraceSpan
      }
      if (!isServiceCreated()) return@withServiceTraceSpan
      if (isDisabledByContext(file)) {
        val application = ApplicationManager.getApplication()
        // In unit test mode a disabled service still goes ahead, unless the test override
        // explicitly says not to use the service.
        if (!application.isUnitTestMode || TypeScriptLanguageServiceUtil.ourUseService == TypeScriptLanguageServiceUtil.TypeScriptUseServiceState.DO_NOT_USE) {
          return@withServiceTraceSpan
        }
      }

      // In main-file mode the main file stays open on the server even after its last editor
      // closes.
      if (mySettings.useMainFile()) {
        val mainFile = mainFile
        if (mainFile != null) {
          if ((file == mainFile)) {
            return@withServiceTraceSpan
          }
        }
      }

      val arguments = TypeScriptFileObject()
      val command = TypeScriptCloseEditorCommand(arguments, file)

      val normalizedNameAndPath = normalizedNameAndPath(file)
      arguments.file = if (normalizedNameAndPath != null) LocalFilePath.asLocalFilePath(normalizedNameAndPath) else null

      val process = this.process
      if (process != null) {
        process.executeNoBlocking(command)
      }
    }
  }

  /**
   * Returns the server's fixes plus, where it applies, a suppress-by-comment action; results not
   * produced by this service and results without an error code get nothing.
   */
  override fun getServiceFixes(file: PsiFile, element: PsiElement?, result: JSAnnotationError): Collection<IntentionAction> {
    return withServiceTraceSpan<Collection<IntentionAction>>(this, "getServiceFixes", myLifecycleSpan) {
      if (result !is TypeScriptLanguageServiceAnnotationResult) {
        return@withServiceTraceSpan emptyList()
      }

      val code = result.getErrorCode()
      if (code == -1) return@withServiceTraceSpan emptyList()

      val process = this@TypeScriptServerServiceImpl.tsProcess
      // Error codes the server reported as fixable, as strings; empty before initialization has
      // stored them, so then every compiler error gets at most the suppress action.
      val tsCompilerCodesErrorCodes = process?.serverState?.getErrorCodeFixes() ?: emptySet()
      val isSuggestion = "suggestion" == result.getCategory()
      val isTSCompilerError = isTSCompilerError(result)
      // A compiler error whose code the server can't fix, or any error in a file without a virtual
      // file, gets only the suppress action, and a suggestion gets nothing. Errors from the tslint
      // source skip the code check and go on to the fix set.
      if ((!tsCompilerCodesErrorCodes.contains(code.toString()) && isTSCompilerError) || file.virtualFile == null) {
        return@withServiceTraceSpan if (isSuggestion) emptyList() else listOfNotNull(getSuppressAction(element))
      }

      val set = createFixSet(file, myQuickFixCache, result)
      val resultActions = ArrayList<IntentionAction>(set.getFixes())
      // Example: a compiler error of category error whose code, say 1234, is in the fixable set
      // gets the server fixes followed by the suppress action; a suggestion or a tslint error gets
      // only the server fixes.
      if (!isSuggestion && isTSCompilerError) {
        val suppressByCommentFix = getSuppressAction(element)
        if (suppressByCommentFix != null) {
          resultActions.add(suppressByCommentFix)
        }
      }
      return@withServiceTraceSpan resultActions
    }
  }

  /**
   * Override point for subclasses that need their own fix set; the default builds one from the
   * file's project, the shared cache, the file and the result.
   */
  protected open fun createFixSet(file: PsiFile, cache: JSLanguageServiceFileCommandCache, typescriptResult: TypeScriptLanguageServiceAnnotationResult): TypeScriptLanguageServiceFixSet {
    return TypeScriptLanguageServiceFixSet(file.project, cache, file.virtualFile, typescriptResult, null)
  }

  /**
   * Without an element there is nothing to attach a suppress comment to, so null is returned;
   * otherwise the suppressor picks the holder class the comment is placed on.
   */
  private fun getSuppressAction(element: PsiElement?): TypeScriptSuppressByCommentFix? {
    if (element != null) {
      val holderClass: Class<*> = JSInspectionSuppressor.getHolderClass(element)
      return TypeScriptSuppressByCommentFix(holderClass as Class<out PsiElement?>)
    }
    return null
  }

  @RequiresReadLock
  public override fun openEditor(file: VirtualFile) {
    withServiceTraceSpan<Unit>(this, "openEditor", myLifecycleSpan) {
      if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) {
        return@withServiceTraceSpan
      }
      if (!isServiceCreated()) return@withServiceTraceSpan
      if (isDisabledByContext(file)) {
        val application = ApplicationManager.getApplication()
        if (!application.isUnitTestMode || TypeScriptLanguageServiceUtil.ourUseService == TypeScriptLanguageServiceUtil.TypeScriptUseServiceState.DO_NOT_USE) {
          return@withServiceTraceSpan
        }
      }
      // No command is made for a file without a document.
      val command = createOpenEditorCommand(file)
      if (command == null) return@withServiceTraceSpan

      val process = tsProcess
      if (process == null) return@withServiceTraceSpan

      // The reply is handed to openEditorAddToQueue together with the file, and the caller does not
      // wait for it.
      process.executeNoBlocking(command, null) { obj: JSLanguageServiceObject -> openEditorAddToQueue(file, obj) }
    }
  }

    /**
     * Example: when the process can't start the answer is false; otherwise it is true while
     * recompile-on-changes is on, or while the failure count is still below the alive-check limit.
     */
    override fun checkCanUseService(): Boolean {
        return canStartProcessState != ThreeState.NO && (mySettings.isRecompileOnChanges || myFailCount.get() < ALIVE_CHECK_COUNT_LIMIT)
    }

    /**
     * Wraps the inherited highlighting in a span under the lifecycle span, so its traces nest
     * below the service's.
     */
    override suspend fun highlightSuspending(file: PsiFile): List<JSAnnotationError>? {
        return withScopedServiceTraceSpan("highlight", myLifecycleSpan) {
            super.highlightSuspending(file)
        }
    }

    /** Brings the service up to date with the open documents, asks it for the file's errors and adds the global ones. */
    @Deprecated("Use and implement highlightSuspending instead")
    override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? {
        // Returns null for a file without a virtual file or whose path can't be normalized.
        val virtualFile = file.virtualFile ?: return null
        val path = normalizedNameAndPath(virtualFile) ?: return null
        val config = TypeScriptConfigUtil.getConfigForPsiFile(file)
        // The update context is captured at the call, before the asynchronous part, so it reflects
        // the documents as they were when highlighting was requested.
        val info = JSFileHighlightingInfo(createUpdateContext(virtualFile, config?.configFile))
        return project.service<JSLanguageServiceService>().cs.async {
            // When no annotations come back the result is an empty list and the post-processing
            // with global errors is skipped.
            val annotations = updateFilesAndGetAnnotations(file, virtualFile, path, info, config) ?: return@async emptyList()
            postProcessErrors(file, virtualFile, path, annotations, config) ?: emptyList()
        }.asCompletableFuture()
    }

    /**
     * Needs a virtual file, an enabled service and the language-service annotator checker for the
     * file; any one missing gives false.
     */
    override fun canHighlight(file: PsiFile): Boolean {
        val context = file.virtualFile ?: return false
        return !isDisabledByContext(context) && checkAnnotationProvider(file)
    }

    /**
     * A JavaScript file qualifies only when its config enables allowJs; other dialects qualify
     * when they are TypeScript, and a file with no dialect never does.
     */
    override fun isAcceptableForHighlighting(file: PsiFile): Boolean {
        val jsDialect = DialectDetector.dialectOfElement(file) ?: return false

        return if (jsDialect.isJavaScript) {
            TypeScriptConfigUtil.getConfigForPsiFile(file)?.allowJs() == true
        } else {
            jsDialect.isTypeScript
        }
    }

    /**
     * True only when the checker provider chosen for the file is the language-service one, so
     * files checked by another annotator are not highlighted here.
     */
    protected fun checkAnnotationProvider(file: PsiFile): Boolean {
        val checkerProvider = TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file)
        return checkerProvider is TypeScriptLanguageServiceAnnotatorCheckerProvider
    }

    /**
     * In tests that forbid initialization, the reset records where it happened, so a later
     * unwanted start can report that trace as its cause.
     */
    override fun resetState() {
        super.resetState()
        if (ourPreventInitializationInTest) {
            disposeStack = Exception("Server was disposed here.")
        }
    }

    /**
     * Returns the ready and initialized queue, null when no interpreter, protocol or allowed
     * service package is found, and rethrows any failure after disposing what was built.
     * Initialization waits on readyMutex, which only the ready consumer unlocks.
     */
    override suspend fun createLanguageServiceQueue(): JSLanguageServiceQueue? {
        Holder.LOGGER.trace("Attempting to create TypeScript server service queue")
        val application = ApplicationManager.getApplication()

        val interpreter = TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject)
        val hasInterpreter = interpreter != null
        val prevValue = canStartProcessState
        // The start state is updated on every attempt; the previous value is kept so the
        // interpreter error is shown only when that state changes.
        canStartProcessState = ThreeState.fromBoolean(hasInterpreter)
        if (!hasInterpreter) {
            Holder.LOGGER.warn("No interpreter found - cannot create language service queue.")
            // In tests the missing interpreter is logged as an error that names either the
            // unresolved reference or the validation failure, so the test fails with a reason.
            if (ApplicationManager.getApplication().isUnitTestMode) {
                val settings = TypeScriptCompilerSettings.getSettings(myProject)
                val nodeInterpreter = TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject, settings)
                if (nodeInterpreter == null) {
                    Holder.LOGGER.error("Cannot resolve NodeJS interpreter: ${settings.nodeInterpreterRefName}")
                } else {
                    Holder.LOGGER.error("Failed to validate NodeJS interpreter: ${nodeInterpreter.validate(myProject)}")
                }
            }
            showInterpreterError(prevValue)
            return null
        }

        // Empty until the queue exists; the ready consumer reads it and ignores the ready message
        // while it is empty or the queue is invalid.
        val serviceRef = Ref.create<TypeScriptLanguageServiceQueueImpl?>()
        val servicePath = readAction { getServicePath() }

        // Stays locked until the ready consumer receives the server's ready message
        val readyMutex = Mutex(locked = true)

        val readyConsumer = createReadyConsumer(serviceRef, servicePath, readyMutex)
        val protocol = createProtocol(readyConsumer, servicePath)
        // Stored even when null, so path conversion in the evaluation support falls back to local
        // paths.
        this.protocol = protocol
        if (protocol == null) {
            Holder.LOGGER.debug("No protocol - cannot create language service queue")
            return null
        }
        // Tests that forbid initialization fail here, with the trace recorded by resetState as the
        // cause.
        if (ourPreventInitializationInTest && application.isUnitTestMode) {
            throw IllegalStateException(
                "TypeScript Server Service $this is being initialized, even though it should not. " +
                        "This usually means that an incorrect server is chosen for handling the request.",
                disposeStack
            )
        }

        // The tool window reporter becomes active only on the first attempt, when no failure has
        // been counted yet.
        val setActive = myFailCount.get() == 0L
        val errorReporter = if (myToolWindowManager != null) {
            JSLanguageServiceToolWindowInfoReporter(myProject, processName, myToolWindowManager, setActive)
        } else {
            defaultReporter
        }
        val initializer = getInitializedCallback()
        var state: TypeScriptServerState? = null
        var service: TypeScriptLanguageServiceQueueImpl? = null
        try {
            if (JSLinterExecutionSuppressor.executionIsSuppressed(servicePath)) {
                Holder.LOGGER.debug("Package $servicePath suppressed by JSLinterExecutionSuppressor - cannot create language service queue")
                return null
            }
            val lsCache = createLSCache()
            state = createLanguageServiceState(protocol, errorReporter, lsCache, servicePath)

            service = TypeScriptLanguageServiceQueueImpl(
                myProject, protocol, processConnector, errorReporter, lsCache, state
            )
            serviceRef.set(service)
            // Waits for the ready message for at most the language service timeout, then runs the
            // initialized callback; a timeout is logged and rethrown, and the catch below disposes
            // what was built.
            val initDeferred = cs.async {
                try {
                    withTimeout(JSLanguageServiceUtil.getTimeout().toDuration(DurationUnit.MILLISECONDS)) { readyMutex.lock() }
                } catch (e: TimeoutCancellationException) {
                    Holder.LOGGER.error("Timed out while waiting for ready message on readyMutex.")
                    throw e
                }
                Holder.LOGGER.trace("Starting initialisation: ${service.hashCode()}")
                initializer(service)
            }

            // Stop the initialisation if the calling coroutine fails
            currentCoroutineContext().job.invokeOnCompletion {
                if (it != null) {
                    initDeferred.cancel()
                }
            }

            // The caller resumes only after initialization ends, so the returned queue has already
            // been configured and has opened its initial files.
            initDeferred.await()
            Holder.LOGGER.trace("New service queue was created and initialized: ${service.hashCode()}")
            return service
        } catch (e: Throwable) {
            Holder.LOGGER.info("Error during language service queue initialization.", e)
            // The queue is disposed if it was built, otherwise only the state, and the error is
            // rethrown to the caller.
            when {
                service != null -> Disposer.dispose(service)
                state != null -> Disposer.dispose(state)
            }
            throw e
        }
    }

  /**
   * Builds the server state with an errors filter, event trackers for project loading spans and a
   * diagnostics listener that feeds pending geterr channels.
   */
  private suspend fun createLanguageServiceState(protocol: JSLanguageServiceProtocol, reporter: JSLanguageServiceInfoReporter, cacheData: TypeScriptLanguageServiceCache, servicePath: String): TypeScriptServerState {
    // An empty error list passes through untouched; otherwise the path is mapped to a PSI file
    // and, when that file is valid, the errors go through postprocessErrors; an unknown or invalid
    // file keeps its errors as they are.
    val filter = JSAnnotationErrorsFilter { path, errors ->
      if (errors.isEmpty()) return@JSAnnotationErrorsFilter errors
      ApplicationManager.getApplication().assertReadAccessAllowed()

      val vFile = LocalFileSystem.getInstance().findFileByPath(path)
      if (vFile != null) {
        val psiFile = PsiManager.getInstance(myProject).findFile(vFile)
        if (psiFile?.isValid == true) {
          return@JSAnnotationErrorsFilter postprocessErrors(psiFile, errors)
        }
      }
      errors
    }
    // The state is created inside a read action.
    val state = readAction {
      TypeScriptServerState(myProject, cacheData, protocol, reporter, filter, servicePath)
    }
    state.registerEventTracker("projectLoadingStart") { trackProjectLoadingStart(it) }
    state.registerEventTracker("projectLoadingFinish") { trackProjectLoadingFinish(it) }
    // Diagnostics for a path with no file in the local file system are dropped; the rest reach
    // every doGeterr waiting for that file.
    state.projectErrors.addReceivedDiagnosticsListener { d ->
      val file = LocalFileSystem.getInstance().findFileByPath(d.getPath()) ?: return@addReceivedDiagnosticsListener
      receivedDiagnosticInfo(file, d.getKind(), d.getErrors())
    }
    return state
  }

  private fun trackProjectLoadingFinish(d: JSLanguageServiceAnswer) {
    // Events without a project name are ignored; a finish with no stored span ends nothing.
    val projectName = d.getProjectName() ?: return
    val span = projectLoadingSpans.remove(projectName)
    span?.end()
  }

  private fun trackProjectLoadingStart(d: JSLanguageServiceAnswer) {
    val projectName = d.getProjectName() ?: return
    var builder = JS_LANG_SERVICE_TRACER.spanBuilder("TypeScript compiler process: TS project loading")
    // When a lifecycle span exists the loading span becomes its child; otherwise it takes the
    // parent from the current context.
    val lifecycleSpan = myLifecycleSpan
    if (lifecycleSpan != null) {
      builder = builder.setParent(Context.current().with(lifecycleSpan))
    }
    projectLoadingSpans.put(projectName, builder.setAttribute("tsConfig", projectName).startSpan())
  }

  /**
   * Override point for a subclass cache; the default is a cache bound to this project.
   */
  protected open fun createLSCache(): TypeScriptLanguageServiceCache = TypeScriptLanguageServiceCache(myProject)

  /**
   * Computes the service package directory, refreshing it on the way; the caller runs this in a
   * read action.
   */
  private fun getServicePath(): String {
    return TypeScriptServiceDirectoryWatcher.getService(myProject).calcServiceDirectoryAndRefresh()
  }

  /**
   * Handles the server's ready message: it stores the process name, the normalized version and,
   * when the version normalizes, the service info with the locale, notifies the bus and unlocks
   * readyMutex. Any early return or exception leaves the mutex locked, so initialization waits
   * until its timeout.
   */
  private fun createReadyConsumer(serviceRef: Ref<TypeScriptLanguageServiceQueueImpl>,
                                  servicePath: String,
                                  readyMutex: Mutex): Consumer<JsonObject> {
    return Consumer {
      try {
        val message = it.getAsJsonObject("message")
        if (message == null) {
          JSLanguageServiceQueue.Holder.LOGGER.error("No ready message")
          return@Consumer
        }
        val queue = serviceRef.get()
        val version = message.getAsJsonPrimitive("version")
        val versionAsString = TypeScriptLanguageServiceUtil.getNormalizedVersionString(version.asString)
        if (queue == null || !queue.isValid) return@Consumer

        val state = queue.serverState
        state.setProcessName(processName)
        state.setServerVersion(versionAsString)
        if (versionAsString != null) {
          state.languageServiceInfo = LanguageServiceInfo(servicePath, versionAsString, getLocale())
        }
        myMessageBus.changed()
        readyMutex.unlock()
      }
      catch (e: Exception) {
        JSLanguageServiceQueue.Holder.LOGGER.error(e.message, e)
      }
    }
  }

  /**
   * Example: options "--locale de --strict" parse into three items, "--locale" is at index 0,
   * below 2, so the result is "de"; when "--locale" is the last item, or absent, the result is
   * null.
   */
  private fun getLocale(): String? {
    val paramsStr = mySettings.getDefaultServiceOptions()
    if (paramsStr.isNullOrBlank()) return null
    val params = ParametersListUtil.parse(paramsStr)
    val indexOfLocale = params.indexOf("--locale")
    return if (0 <= indexOfLocale && indexOfLocale < params.size - 1) params[indexOfLocale + 1] else null
  }

  /**
   * The default protocol speaks over standard output, hands the ready message to readyConsumer and
   * all other events to the event consumer.
   */
  @RequiresReadLock
  protected open fun createProtocol(readyConsumer: Consumer<JsonObject>, tsServicePath: String): JSLanguageServiceProtocol? {
    return TypeScriptServiceStandardOutputProtocol(myProject, mySettings, readyConsumer, createEventConsumer(), "typescript", tsServicePath)
  }

  /**
   * Events are dropped while no valid server state exists; otherwise the state processes each one.
   */
  protected fun createEventConsumer(): Consumer<JSLanguageServiceAnswer> = Consumer { el ->
    val serverState = getServerStateIfStarted() ?: return@Consumer
    serverState.processEvent(el)
  }

  private fun createToolWindow(project: Project): JSLanguageServiceToolWindowManager? {
    // Tests get no tool window, which in turn removes the process connector.
    return if (ApplicationManager.getApplication().isUnitTestMode) null else TypeScriptToolWindowProvider.getToolWindow(project)
  }

  private fun initToolWindow() {
    // Lazy initialization is requested only for an open, live project outside tests, and the tool
    // window is set up only if the service is enabled at that moment; the bus is notified in every
    // case.
    if (myToolWindowManager != null && !myProject.isDisposed && myProject.isOpen && !ApplicationManager.getApplication().isUnitTestMode) {
      myToolWindowManager.lazyInit { needInitToolWindow() }
    }
    myMessageBus.changed()
  }

  private fun needInitToolWindow(): Boolean {
    return isEnabled
  }

  /**
   * The callback runs once the ready message arrived, inside an initialize span, then records the
   * activation time and notifies the bus.
   */
  @RequiresReadLock
  protected open fun getInitializedCallback(): suspend (JSLanguageServiceQueue) -> Unit = { queue ->
    val span = myLifecycleSpan
    withScopedServiceTraceSpan("initialize", span) {
        // configure, learn the fixable error codes, load the default libraries, set default options, then open files
        InitializedCallback(this@TypeScriptServerServiceImpl, queue)(span ?: Span.getInvalid())

        mySettings.setActivatingTime()

        myMessageBus.changed()
    }
  }

  /**
   * The main file comes first when main-file mode has one, then every opened file that is valid
   * and accepted; files without a document yield no command.
   */
  internal open fun getInitialOpenCommands(): List<JSLanguageServiceSimpleCommand> {
    val toProcess: MutableList<VirtualFile> = ArrayList()
    val mainFile = if (isMainFileContext) mainFile else null
    if (mainFile != null) {
      toProcess.add(mainFile)
    }
    val filteredFiles = JSHighlightingInfoBuilder.getFilteredOpenedFiles(myProject) { it.isValid && isReadyFor(it) }
    toProcess.addAll(filteredFiles.keys)
    return toProcess.mapNotNull { createOpenEditorCommand(it) }
  }

  /** Whether the service takes [file] among the files it opens at start. */
  protected open fun isReadyFor(file: VirtualFile): Boolean = isAcceptable(file)

  /**
   * Null when no process was created or it is no longer valid.
   */
  fun getServerStateIfStarted(): TypeScriptServerState? {
    return getServerState(processIfCreated)
  }

  /**
   * Flushes the server state's pending queue; does nothing without a started state.
   */
  override fun flushCommandQueue() {
    getServerStateIfStarted()?.flushQueue()
  }

  @TestOnly
  fun flushQueues() {
    flushCommandQueue()
  }

  /**
   * Callback for the initial open commands: answers are only checked for errors, which are logged,
   * and the notification value is Unit.
   */
  class OpenEditorsCallBack : JSLanguageServiceCommandsCallBack<JSLanguageServiceAnswer, Unit> {
    override val willAcceptAnswer: Boolean = true

    override fun handleAnswer(answer: JSLanguageServiceAnswer) {
      if (answer.getError() != null) {
        JSLanguageServiceQueue.Holder.LOGGER.error("Error while opening initial files:\n" + answer.getError())
      }
    }

    override val answerNotification: Unit = Unit
  }

  /**
   * Returns null for a file with no document, so it is never opened on the server.
   */
  @RequiresReadLock
  protected fun createOpenEditorCommand(file: VirtualFile): TypeScriptOpenEditorCommand? {
    val instance = FileDocumentManager.getInstance()
    val document = instance.getDocument(file) ?: return null
    return createOpenCommand(file, instance, document)
  }

  /**
   * A saved document sends no text and its metrics come from the document; an unsaved one sends
   * its text with the file's original line separators, and the metrics are computed from that
   * text. Example: unsaved text "a\nb" gives 2 lines, last line start 2, length 3.
   */
  private fun createOpenCommand(file: VirtualFile, instance: FileDocumentManager, document: Document): TypeScriptOpenEditorCommand {
    val contentToSend = getPreprocessedDocumentText(file, instance, document)

    val lineCount: Int
    val lastLineStartOffset: Int
    var length: Long
    if (contentToSend == null) {
      lineCount = document.lineCount
      lastLineStartOffset = if (lineCount == 0) 0 else document.getLineStartOffset(
        lineCount - 1)
      length = document.textLength.toLong()
    }
    else {
      lineCount = getLineCountForText(contentToSend)
      lastLineStartOffset = getLastLineStartOffsetFromText(contentToSend, lineCount)
      length = contentToSend.length.toLong()
    }

    var content: CharSequence? = contentToSend
    // An empty document always sends empty content instead of null, even when it is saved.
    if (length == 0L) {
      content = ""
    }
    // The timestamp -1 is passed for every command built here.
    return createOpenCommand(file, -1L, length, lineCount, lastLineStartOffset, content)
  }

  suspend fun sendDefaultOptionProject(queue: JSLanguageServiceQueue): JSLanguageServiceQueue.CommandResult? = withScopedServiceTraceSpan("sendDefaultOptionProject") {
    SendDefaultOptionProject(queue, this@TypeScriptServerServiceImpl)(it)
  }

  suspend fun sendSetCompilerOptionsForInferredProjects(queue: JSLanguageServiceQueue, restartCodeAnalyzer: Boolean) {
    sendSetCompilerOptionsForInferredProjects(JS_LANG_SERVICE_TRACER.spanBuilder("sendSetCompilerOptionsForInferredProjects"), queue, restartCodeAnalyzer)
  }

  protected fun createOpenCommand(file: VirtualFile,
                                  timestamp: Long,
                                  contentLength: Long,
                                  lineCount: Int,
                                  lastLineStartOffset: Int,
                                  content: CharSequence?): TypeScriptOpenEditorCommand {
    return TypeScriptOpenEditorCommand(file, timestamp, contentLength, lineCount, lastLineStartOffset, content, null)
  }

  /**
   * Null when the document is saved, meaning the server reads the file itself.
   */
  protected fun getPreprocessedDocumentText(file: VirtualFile, instance: FileDocumentManager, document: Document): CharSequence? {
    val text = getDocumentText(instance, document) ?: return null
    return JSLanguageServiceUtil.convertLineSeparatorsToFileOriginal(myProject, text, file)
  }

  /**
   * Hook run right before errors are requested, inside its own span; the default does nothing.
   */
  protected open suspend fun beforeGetErrors(file: VirtualFile) {}

  /**
   * Reads the compile answer's body: generated files are refreshed in the file system so they
   * appear in the project, processed files are listed, and diagnostics are parsed as an emit
   * result; a missing or non-object body gives the empty container.
   */
  private fun processCompileResults(answer: JSLanguageServiceAnswer): JSLanguageServiceResultContainer {
    val element = answer.element
    val jsonBody = element.get("body")
    if (jsonBody != null && jsonBody.isJsonObject) {
      val responseBody = jsonBody.asJsonObject
      val emittedFileNames =
        if (responseBody.has("generatedFiles")) TypeScriptCompilerConfigUtil.jsonArrayToStringArray(
          responseBody.getAsJsonArray("generatedFiles")
        ) else listOf()

      if (emittedFileNames.isNotEmpty()) {
        TypeScriptCompilerConfigUtil.refreshFiles(myProject, emittedFileNames)
      }
      val processedFileNames =
        if (responseBody.has("processedFiles")) TypeScriptCompilerConfigUtil.jsonArrayToStringArray(
          responseBody.getAsJsonArray("processedFiles")
        ) else listOf()

      val errors = parseCompileResult(gson, responseBody, myProject, languageServiceInfo)

      return JSLanguageServiceResultContainer(errors, processedFileNames, emittedFileNames)
    }
    return JSLanguageServiceResultContainer.empty
  }

  /**
   * Subclasses return false to force the synchronous diagnostic requests for a file.
   */
  protected open fun isGeterrSupported(psiFile: PsiFile): Boolean {
    return true
  }

  /**
   * Sends the document update and then gets the file's errors by one of three routes: synchronous
   * requests when geterr is off, a geterr for the file, or a project-errors request when project
   * errors are shown. A null result means no process or no answer.
   */
  internal suspend fun updateFilesAndGetAnnotations(
    psiFile: PsiFile,
    file: VirtualFile,
    path: String,
    info: JSFileHighlightingInfo,
    config: TypeScriptConfig?
  ): List<JSAnnotationError>? {
    val currentProcess = getTypeScriptProcess() ?: return null
    // Read once before the update, so one call takes a single route even if the setting changes
    // meanwhile.
    val hasErrors = isShowProjectErrors()
    updateSuspending(info.updateContext)
    withScopedServiceTraceSpan(this, "beforeGetErrors") {
      beforeGetErrors(file)
    }
    // Geterr is used only when both the subclass hook and the registry allow it.
    val geterrEnabled = isGeterrSupported(psiFile) && Registry.`is`("typescript.service.geterr.enabled")

    if (!geterrEnabled) {
      val commands = createGetErrCommand(psiFile, path)
      if (commands.isEmpty()) return null

      return coroutineScope {
        updateFilesAndGetAnnotations(commands, currentProcess, path)
      }
    }

    // Registry timeout in milliseconds; on expiry doGeterr cancels the request and throws instead
    // of returning.
    val timeout: Int = Registry.intValue("typescript.service.geterr.timeoutMs")
    if (!hasErrors) {
      // The delay grows with the file's length; see getGeterrDelay.
      val delay = getGeterrDelay(psiFile, file)
      return geterrForFile(psiFile, delay, timeout)
    }

    // project errors are owned by the tsconfig file, or by the file itself when there is none
    val owner = config?.configFile?.let { normalizedNameAndPath(it) } ?: path
    // The owner is set with no errors before the request, so the project errors coming back are
    // tied to it.
    currentProcess.serverState.forceProjectOwner(owner, null)
    return geterrForProject(psiFile, timeout, path)
  }

  /**
   * Adds global errors to the file's annotations and post-processes them; in project-errors mode
   * it also hands the global errors to the server state under the project owner. Returns an empty
   * list when no process exists.
   */
  internal suspend fun postProcessErrors(
    psiFile: PsiFile,
    file: VirtualFile,
    path: String,
    annotations: List<JSAnnotationError>,
    config: TypeScriptConfig?
  ): List<JSAnnotationError>? {
    val currentProcess = getTypeScriptProcess() ?: return emptyList()
    // A set, so a global error equal to one already reported for the file appears only once.
    val annotationsWithGlobalErrors = annotations.toMutableSet()

    withScopedServiceTraceSpan(this, "appendGlobalErrors") {
      PostProcessErrorsCallback(this@TypeScriptServerServiceImpl, currentProcess, config, annotationsWithGlobalErrors, file)(it)
    }
    val errors = withScopedServiceTraceSpan(this, "postProcessErrors") {
      PostProcessErrorsResult(this@TypeScriptServerServiceImpl, psiFile, annotationsWithGlobalErrors)(it)
    }

    // The current editor's errors go to the reporter only when the process is valid and project
    // errors are not shown.
    if (checkState(currentProcess) && !isShowProjectErrors()) {
      updateErrorsForCurrentSelectedEditor(file, errors)
    }
    if (!isShowProjectErrors()) {
      // Outside project-errors mode the project owner is cleared with an empty list, so no stale
      // project errors remain.
      currentProcess.serverState.forceProjectOwner(null, listOf())
      return errors
    }

    // The global errors are collected again into a separate list for the project owner; the file's
    // own errors are returned unchanged.
    val errorsForce = mutableListOf<JSAnnotationError>()
    withScopedServiceTraceSpan(this, "appendGlobalErrors") {
      appendGlobalErrors(currentProcess, config, errorsForce, file)
    }
    val owner = config?.configFile?.let { normalizedNameAndPath(it) } ?: path
    currentProcess.serverState.forceProjectOwner(owner, errorsForce)
    return errors
  }

  /**
   * Project errors are shown only when the setting is on and the tool window is shown, the
   * TypeScript tool window is enabled, or tests are running.
   */
  protected fun isShowProjectErrors(): Boolean =
    mySettings.isShowAllProjectErrors && (ApplicationManager.getApplication().isUnitTestMode
      || java.lang.Boolean.TRUE == myProject.getUserData(TypeScriptServiceProjectErrors.TOOL_WINDOW_IS_SHOWN)
        || TypeScriptCompilerSettings.isTypeScriptToolWindowEnable())

  /**
   * Default returns the list unchanged; it runs from the state's errors filter under the read
   * lock, and subclasses override it to filter or adjust errors.
   */
  @RequiresReadLock
  internal open fun postprocessErrors(
    file: PsiFile,
    errors: List<JSAnnotationError?>
  ): List<JSAnnotationError> {
    return errors as List<JSAnnotationError>
  }

  internal suspend fun geterrForFile(
    file: PsiFile,
    delayMs: Int,
    timeout: Int
  ): List<JSAnnotationError>? {
    return doGeterr(file, timeout, geterrForFileBlock(delayMs, this, file))
  }

  /**
   * Requests the project's errors for this path and then waits, like the file case, for all three
   * diagnostic kinds of this file.
   */
  private suspend fun geterrForProject(file: PsiFile, timeout: Int, path: String): List<JSAnnotationError>? {
    return doGeterr(file, timeout) {
      sendCommand(TypeScriptGetProjectErrCommand(path))
    }
  }

  @TestOnly
  fun testGeterrForFile(file: PsiFile, delay: Int, timeout: Int): CompletableFuture<List<JSAnnotationError>?> =
    runBlockingMaybeCancellable {
      async {
        geterrForFile(file, delay, timeout)
      }.asCompletableFuture()
    }

  /**
   * Registers a channel for the file before the request is sent, so events that arrive early are
   * buffered by the unlimited channel. Returns null when the file has no document or changed while
   * waiting; a timeout or other failure cancels the server request and is rethrown.
   */
  private suspend fun doGeterr(
    file: PsiFile,
    timeout: Int,
    sendRequest: suspend () -> JSLanguageServiceQueue.CommandResult?,
  ): List<JSAnnotationError>? = withScopedServiceTraceSpan("geterr") {
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return@withScopedServiceTraceSpan null
    val timestampOnRequest = document.modificationStamp

    val channel = Channel<ReceivedDiagnosticInfo>(capacity = Channel.UNLIMITED)
    myPendingChannels.compute(file.virtualFile) { _, list -> (list ?: emptyList()) + channel }
    var cancelCommand: (() -> Unit)? = null
    try {
      try {
        cancelCommand = sendRequest()?.cancelCommand
        withTimeout(timeout.toLong()) {
          awaitDiagnostics(channel, document, timestampOnRequest)
        }
      }
      catch (e: Throwable) {
        // the pending server request is cancelled only when waiting for its diagnostics fails
        cancelCommand?.invoke()
        throw e
      }
    }
    finally {
      // Runs on every exit: the channel is closed and removed, and the map entry is dropped once
      // its list is empty, because compute returning null removes the key.
      channel.close()
      myPendingChannels.compute(file.virtualFile) { _, list ->
        (list!! - channel).takeIf { it.isNotEmpty() }
      }
    }
  }

  /** The file's syntax, semantic and suggestion diagnostics, once all three came; null when the document changed meanwhile. */
  private suspend fun awaitDiagnostics(channel: Channel<ReceivedDiagnosticInfo>, document: Document, timestampOnRequest: Long): List<JSAnnotationError>? {
    // Keyed by kind, so a repeated kind replaces the earlier errors. Example: syntactic, semantic,
    // syntactic again, suggestion ends the loop with three entries, the syntactic one from the
    // second event, flattened in enum order.
    val received = java.util.EnumMap<DiagnosticEventKind, List<JSAnnotationError>>(DiagnosticEventKind::class.java)
    while (received.size < DiagnosticEventKind.entries.size) {
      val info = channel.receive()
      received[info.kind] = info.errors
    }
    return if (document.modificationStamp == timestampOnRequest) received.values.flatten() else null
  }

  /**
   * Each event is offered to every waiting channel for the file; with no waiter it is dropped, and
   * a closed channel rejects it without an error.
   */
  fun receivedDiagnosticInfo(file: VirtualFile, kind: DiagnosticEventKind, errors: List<JSAnnotationError>) {
    val info = ReceivedDiagnosticInfo(kind, errors)
    myPendingChannels[file]?.forEach { it.trySend(info) }
  }

  /**
   * No body means an internal error answer; an array body is a list of diagnostics for the given
   * path, and any other body is parsed as a per-file diagnostics response.
   */
  internal fun parseGetErrorResult(answer: JSLanguageServiceAnswer, path: String): List<JSAnnotationError> {
    val element = answer.element
    return when (val bodyProperty = element["body"]) {
      null -> {
        processInternalError(element, path)
      }

      else -> if (bodyProperty.isJsonArray) {
        parseDiagnosticsForFile(path, gson.fromJson(bodyProperty, Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java), myProject, languageServiceInfo)
      } else {
        parseAnnotationResult(gson, bodyProperty, myProject, languageServiceInfo)
      }
    }
  }

  private val languageServiceInfo: LanguageServiceInfo?
    get() = getServerStateIfStarted()?.languageServiceInfo

  /**
   * A failed answer with a message becomes a single annotation for the path, logged as an error in
   * tests so they fail and as a warning otherwise; any other answer gives no errors.
   */
  protected fun processInternalError(element: JsonObject, path: String): List<JSAnnotationError> {
    val successElement = element["success"]
    val messageElement = element["message"]
    if (successElement != null && successElement.asBoolean == false && messageElement != null)
    {
      val errorMessage = messageElement.asString
      if (ApplicationManager.getApplication().isUnitTestMode) {
        LOGGER.error("Service internal error: $errorMessage")
      }
      else {
        LOGGER.warn("Service internal error: $errorMessage")
      }
      return listOf(TypeScriptLanguageServiceAnnotationResult(errorMessage, path))
    }
    return emptyList()
  }

  /**
   * Sends the update without waiting; when the reply is a command set, the per-file and
   * config-file diagnostics it carries are parsed and passed to any waiting geterr channels.
   */
  private fun updateImpl(context: JSLanguageServiceUpdateContext): Future<Void>? = withServiceTraceSpan("update") {
    val updFileCommand = getUpdateFilesCommand(context)

    process?.executeNoBlocking(updFileCommand, null) { serviceObject ->
      if (serviceObject !is TypeScriptCommandSetRequest) return@executeNoBlocking
      serviceObject.diagnostics.forEach(Consumer { file ->
        receivedDiagnosticInfo(file.virtualFile, file.diagnosticKind, parseAnnotationResult(gson, file.diagnostics, project, languageServiceInfo))
      })
      serviceObject.configFileDiag.forEach(Consumer { file ->
        receivedDiagnosticInfo(file.virtualFile, file.diagnosticKind, parseAnnotationResult(gson, file.diagnostics, project, languageServiceInfo))
      })
    }
  }



  /**
   * Cancellation is checked before and after building the command, so a cancelled caller sends
   * nothing; the response updates the missed imports entries.
   */
  override suspend fun updateSuspending(context: JSLanguageServiceUpdateContext) {
    checkCanceled()
    val command = getUpdateFilesCommand(context)
    checkCanceled()
    getProcess()?.execute(command) { serviceObject ->
      missedImportsEntries.updateSuspending(serviceObject, getScope(), project, languageServiceInfo)
    }
  }

  /**
   * Both maps are copied, so later context changes don't reach the command; unsaved contents are
   * put after open contents, so for a file in both the unsaved document wins.
   */
  protected fun getUpdateFilesCommand(context: JSLanguageServiceUpdateContext): TypeScriptLanguageServiceUpdateCommand =
    TypeScriptLanguageServiceUpdateCommand(HashMap(context.timestamps), HashMap<VirtualFile, Document>().apply {
      putAll(context.openContents)
      putAll(context.unsavedContents)
    })

  private fun getScope(): GlobalSearchScope {
    return TypeScriptCompilerConfigUtil.getCompileScope(myProject)
  }

  /**
   * The three synchronous requests for one file, with the project file name set when the file's
   * config is not a standard one.
   */
  protected fun createGetErrCommand(file: PsiFile, path: String): Collection<JSLanguageServiceCommand> {
    val project = TypeScriptConfigUtil.getNonStandardProjectFileName(file)
    val syntactic = SyntacticDiagnosticsSyncRequest(path, project)
    val semantic = SemanticDiagnosticsSyncRequest(path, project)
    val suggestion = SuggestionDiagnosticsSyncRequest(path, project)
    return listOf(semantic, syntactic, suggestion)
  }

  /**
   * True only when main-file mode applies and a main file path is set.
   */
  protected val isMainFileContext: Boolean
    get() = TypeScriptLanguageServiceUtil.shouldUseMainFile(mySettings) && !StringUtil.isEmpty(mySettings.mainFilePath)

  /**
   * In main-file mode only the main file is queued, whatever files changed; otherwise each name is
   * turned into a file, unknown names are skipped, and each file is queued.
   */
  private fun addToCompileQueue(fileNames: Collection<String>) {
    if (TypeScriptLanguageServiceUtil.shouldUseMainFile(mySettings)) {
      mySettings.mainFilePath?.let {
        LocalFileSystem.getInstance().findFileByPath(it)?.let(this::queueCompileTask)
      }
      return
    }
    fileNames
      .asSequence()
      .mapNotNull { fileName ->
        LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(fileName))
      }.forEach(this::queueCompileTask)
  }

  private val isReCompileOnChanges: Boolean
    get() = mySettings.isRecompileOnChanges

  /**
   * Queued only when the file is in the compile scope, is a plain TypeScript file, is valid and a
   * server state exists.
   */
  private fun queueCompileTask(path: VirtualFile) {
    if (getScope().contains(path) && TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(path) && path.isValid) {
      getServerStateIfStarted()?.addUpdate(QueueCompileTaskUpdate(path, this, path.path))
    }
  }

  /**
   * Only for deprecated settings with an output directory containing a dollar sign; then the
   * file's content and source roots are sent so the server can fill them in, each left null when
   * unknown.
   */
  private suspend fun setMacroParamsIfNeeded(args: TypeScriptCompileFileArgs, path: VirtualFile) {
    if (mySettings.useDeprecatedSettings()) {
      if (!mySettings.isHasOutDirectory) return
      val outDir = mySettings.outDirectory
      if (StringUtil.isEmpty(outDir)) return
      if (!outDir!!.contains("$")) return

      val moduleInfo = readAction {
        JSHighlightingInfoBuilder.getModuleInfo(myProject, path)
      }
      args.contentRootForMacro = moduleInfo.first?.let { first -> LocalFilePath.asLocalFilePath(first) }
      args.sourceRootForMacro = moduleInfo.second?.let { second -> LocalFilePath.asLocalFilePath(second) }
    }
  }

  /**
   * Looks the config id up under a read lock, so callers need not hold one.
   */
  protected fun getConfigForFile(file: VirtualFile): String? {
    return ReadAction.compute<String?, RuntimeException> {
      TypeScriptCompilerConfigUtil.getConfigIdForFile(myProject, file)
    }
  }

  /**
   * Adds errors that belong to no single position: in main-file mode an error when the file is not
   * reachable from the main file; otherwise a missing-config error unless skipped, then the
   * config's own diagnostics stored in the server state.
   */
  internal suspend fun appendGlobalErrors(
    process: TypeScriptLanguageServiceQueueImpl,
    config: TypeScriptConfig?,
    results: MutableCollection<JSAnnotationError>,
    file: VirtualFile
  ) {
    if (isMainFileContext) {
      val mainFile = mainFile ?: return
      readAction {
        val fileScopeGraph = JSConfigGraphCache.getService(myProject).getFileScopeGraph(mainFile)
        if (!fileScopeGraph.containsFile(file)) {
          results.add(TypeScriptLanguageServiceAnnotationResult(JavaScriptBundle.message("typescript.service.no.main.reference"),
                                                                normalizedNameAndPath(file)))
        }
      }
      return
    }
    if (config == null && !skipConfigNotFoundError(file)) {
      results.add(TypeScriptLanguageServiceAnnotationResult(JavaScriptBundle.message("typescript.service.no.config"),
                                                            normalizedNameAndPath(file)))
    }
    if (config == null) return
    val diagnosticsAnswer = process.serverState.getConfigDiagnostics(config.configFile.path) ?: return
    // Nothing is added when the state holds no diagnostics for this config or the body has no
    // diagnostics entry.
    val diags = diagnosticsAnswer.element["body"].asJsonObject["diagnostics"] ?: return
    val diagnostics = gson.fromJson(diags, Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
    // Config diagnostics are reported against the config file path in system-dependent form, not
    // against the highlighted file.
    results.addAll(parseDiagnosticsForFile(FileUtil.toSystemDependentName(config.configFile.path), diagnostics, myProject,
                                           languageServiceInfo))
  }

  /**
   * Null when no main file path is set or the path doesn't exist in the local file system.
   */
  private val mainFile: VirtualFile?
    get() = mySettings.mainFilePath.takeUnless { it.isNullOrBlank() }?.let(LocalFileSystem.getInstance()::findFileByPath)

  /**
   * Any one of these conditions suppresses the missing-config error: default service options,
   * deprecated settings, main-file mode, or a file that isn't plain TypeScript.
   */
  protected fun skipConfigNotFoundError(file: VirtualFile): Boolean {
    return !StringUtil.isEmpty(mySettings.defaultServiceOptions) ||
           mySettings.useDeprecatedSettings() ||
           mySettings.useMainFile() ||
           !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)
  }

  private fun updateErrorsForCurrentSelectedEditor(file: VirtualFile, results: List<JSAnnotationError>) {
    defaultReporter.logCurrentErrors(file, results)
  }

  /**
   * Shown only when the start state changed and the project is open; after project initialization
   * it logs the error in the tool window and restarts highlighting on the UI thread, expiring with
   * the project.
   */
  private fun showInterpreterError(prevValue: ThreeState) {
    if (prevValue != canStartProcessState && myProject.isOpen) {
      StartupManager.getInstance(myProject).runWhenProjectIsInitialized {
        ApplicationManager.getApplication().invokeLater({
                                                          myToolWindowManager?.logCurrentErrors(
                                                            JSLanguageServiceAnnotationResult.buildError(
                                                              JavaScriptBundle.message("javascript.service.node" +
                                                                                       ".error")),
                                                            mySettings.isRecompileOnChanges || mySettings.useServiceForProjectsWithoutConfig()
                                                          )
                                                          DaemonCodeAnalyzer.getInstance(myProject).restart()
                                                        }, myProject.disposed)
      }
    }
  }

  /**
   * The queue must pass the inherited check and its server state must report itself valid under a
   * read lock.
   */
  override suspend fun checkServiceQueueAlive(serviceQueue: JSLanguageServiceQueue): Boolean {
    if (!super.checkServiceQueueAlive(serviceQueue)) return false
    val serverState = (serviceQueue as TypeScriptLanguageServiceQueueImpl).serverState
    return readAction { serverState.isServiceValid() }
  }

  override fun getCompletionMergeStrategy(parameters: CompletionParameters,
                                          file: PsiFile,
                                          context: PsiElement): TypeScriptService.CompletionMergeStrategy {
    // Without a usable service, completion uses none of the service's results.
    return if (checkCanUseService()) TypeScriptLanguageServiceUtil.getCompletionMergeStrategy(parameters, file, context)
    else TypeScriptService.CompletionMergeStrategy.NON
  }

  /**
   * The service is used for navigation only where the IDE's own resolve gives nothing useful.
   * Example: a reference resolving to nothing, or to too many candidates, goes to the service,
   * while one with a single target does not.
   */
  override fun canUseServiceForNavigation(place: PsiElement): Boolean {
    if (!super.canUseServiceForNavigation(place)) return false

    // A leaf token is replaced by its parent, so the checks below see the reference or declaration
    // around it.
    val finalPlace = when (place) {
      is LeafElement -> place.parent
      else -> place
    }

    val isOk = when {
      finalPlace is PsiPolyVariantReference -> {
        val resolved = finalPlace.multiResolve(false)
        resolved.isEmpty() || JSResolveResult.isTooManyCandidatesResult(resolved)
      }
      // An import source clause qualifies only when it resolves to no element.
      finalPlace is ES6FromClause -> finalPlace.resolveReferencedElements().isEmpty()

      // A JSX attribute qualifies only when it has a reference that resolves to nothing.
      finalPlace is XmlAttribute && DialectDetector.isJSX(finalPlace) -> {
        val reference = finalPlace.reference
        reference != null && reference.resolve() == null
      }

      // no references at all, or one of them resolves back to the property itself
      finalPlace is JSProperty ->
        finalPlace.references
          .takeIf { it.isNotEmpty() }
          ?.any { it.resolve() == finalPlace } != false
      else -> false
    }
    return isOk
  }

  /**
   * The update context covers every acceptable file; with a context file and a config that enables
   * resolveJsonModule, JSON files in that config's import graph are included too, for example an
   * imported data.json.
   */
  @RequiresReadLock
  override fun createUpdateContext(contextFile: VirtualFile?,
                                   configFile: VirtualFile?): JSLanguageServiceUpdateContext {
    return withServiceTraceSpan("createUpdateContext") {
      ThreadingAssertions.assertReadAccess()
      val condition: Predicate<VirtualFile> = if (contextFile == null) {
        Predicate { file ->
          this.isAcceptable(file)
        }
      }
      else {
        // The given config file wins; otherwise the context file's own config is used.
        val tsConfig = TypeScriptConfigService.Provider.parseConfigFile(myProject, configFile)
                       ?: TypeScriptConfigUtil.getConfigForFile(myProject, contextFile)

        if (tsConfig != null && tsConfig.resolveJsonModule()) {
          val importGraph = JSConfigGraphCache.getService(myProject).getGraph(tsConfig)
          Predicate { file ->
            (file.name.endsWith(".json") && importGraph.containsFile(file)) || this.isAcceptable(file)
          }
        }
        else {
          Predicate { file -> this.isAcceptable(file) }
        }
      }

      JSHighlightingInfoBuilder.createUpdateContext(myProject, condition, contextFile)
    }
  }

  /**
   * Status bar item with the TypeScript icons and a link to the TypeScript settings page.
   */
  override fun createWidgetItem(currentFile: VirtualFile?): LanguageServiceWidgetItem {
    return TypeScriptServiceWidgetItem(this, currentFile,
                                       JavaScriptCoreIcons.FileTypes.TypeScriptFile,
                                       JavaScriptLanguageIcons.Typescript.TypeScriptStatusBar,
                                       TypeScriptConfigurable::class.java)
  }

  private fun cancelInitOnError(init: Deferred<*>, e: Throwable?) {
    if (e != null) {
      init.cancel()
    }
  }

  private fun needsToolWindowInit(toolWindowManager: JSLanguageServiceToolWindowManager?): Boolean {
    return needInitToolWindow()
  }

  /**
   * Disconnects the tool window from the process, clears the errors panel only when the process
   * had started, partially resets the tool window, lets the superclass stop the process, then sets
   * the tool window up again.
   */
  override suspend fun terminateStartedProcessUnderLock() {
    val toolWindowManagerLocal = myToolWindowManager
    if (processConnector != null) {
      processConnector!!.disconnectFromProcessHandler(false)
      val service = processIfCreated
      if (toolWindowManagerLocal != null && service != null) {
        if (service.state === JSLanguageServiceExecutor.State.STARTED) {
          toolWindowManagerLocal.cleanErrorsPanel()
        }
      }
    }
    if (toolWindowManagerLocal != null) {
      toolWindowManagerLocal.partiallyResetToolWindow()
    }
    super.terminateStartedProcessUnderLock()

    initToolWindow()
  }

  /**
   * With a tool window the default reporter writes there but does not activate it; otherwise the
   * superclass decides.
   */
  override fun createDefaultReporter(): JSLanguageServiceInfoReporter {
    val toolWindowManagerLocal = myToolWindowManager
    if (toolWindowManagerLocal != null) {
      return JSLanguageServiceToolWindowInfoReporter(myProject, processName, toolWindowManagerLocal, false)
    }
    return super.createDefaultReporter()
  }

  private fun isInitialOpenFile(file: VirtualFile): Boolean {
    return isAcceptable(file)
  }

  /**
   * The server's reply is not inspected; the opened file goes through the compile queue path,
   * which does nothing unless recompile-on-changes is on.
   */
  private fun openEditorAddToQueue(file: VirtualFile, info: JSLanguageServiceObject) {
    addToCompileQueueWithUpdate(listOf(file))
  }

  /**
   * Collects the files named by a request, nested requests included, and queues them for compiling
   * when the service is enabled and recompile-on-changes is on.
   */
  private fun updateFromServiceObject(info: JSLanguageServiceObject) {
    if (!isEnabled) {
      return
    }
    val updateFiles = getFilesToUpdateFromServiceObject(info)
    if (updateFiles.isNotEmpty() && isReCompileOnChanges) {
      addToCompileQueueWithUpdate(updateFiles)
    }
  }

  private fun updateSuspendingFromServiceObject(info: JSLanguageServiceObject) {
    if (!isEnabled) {
      return
    }
    val updateFiles = getFilesToUpdateFromServiceObject(info)
    if (updateFiles.isNotEmpty() && isReCompileOnChanges) {
      addToCompileQueueWithUpdate(updateFiles)
    }
  }

  private fun findFileByPathOrNull(path: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(path)

  /**
   * Evaluation support that routes document commits, path mapping and request commands back to
   * this service.
   */
  protected inner class TypeScriptCompilerServiceEvaluationSupport(project: Project) : TypeScriptServiceEvaluationSupportBase(project) {

    override fun getService(): TypeScriptService {
      return this@TypeScriptServerServiceImpl
    }

    override fun getServiceLifespan(): Span? {
      return myLifecycleSpan
    }

    @RequiresReadLock
    override suspend fun commitDocuments(updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo) {
      this@TypeScriptServerServiceImpl.commitDocuments(updateContext.file, updateContext.projectFile)
    }

    // Runs the inherited type lookup inside the quick type context.
    override fun getElementType(element: PsiElement, typeRequestKind: TypeScriptTypeRequestKind, virtualFile: VirtualFile, projectFile: VirtualFile?): JSType? {
      return service<JSQuickTypeService>().passQuickTypeContext {
        super.getElementType(element, typeRequestKind, virtualFile, projectFile)
      }
    }

    // Null when the file's path can't be normalized; with a Node protocol the local path is
    // converted to the server's path, otherwise it is returned as is.
    override fun getFilePath(virtualFile: VirtualFile): CompletableFuture<String>? {
      val localPath = normalizedNameAndPath(virtualFile) ?: return null
      val targetPathFuture = (this@TypeScriptServerServiceImpl.protocol as? JSLanguageServiceNodeStdProtocolBase)?.convertLocalPathToTarget(localPath)
      return targetPathFuture ?: CompletableFuture.completedFuture(localPath)
    }

    // With a Node protocol the server path is first mapped to a local one; otherwise it is looked
    // up directly, and a missing file gives null rather than a future.
    override fun findLocalFileByPath(path: String): CompletableFuture<VirtualFile?>? {
      val localPathPromise = (this@TypeScriptServerServiceImpl.protocol as? JSLanguageServiceNodeStdProtocolBase)?.convertTargetPathToLocal(path)
      if (localPathPromise == null) {
        return LocalFileSystem.getInstance().findFileByPath(path)?.let { CompletableFuture.completedFuture(it) }
      }
      return localPathPromise.thenApply { LocalFileSystem.getInstance().findFileByPath(it) }
    }

    override suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T>): T? {
      return this@TypeScriptServerServiceImpl.executeCommandOnRequestQueue(command)
    }
  }

  companion object {
    /**
     * Field names of server answers; processCompileResults and appendGlobalErrors read the same
     * names as literals.
     */
    const val BODY_FIELD: String = "body"

    const val GENERATED_FILES_FIELD: String = "generatedFiles"

    const val PROCESSED_FILES_FIELD: String = "processedFiles"

    const val DIAGNOSTICS_FIELD: String = "diagnostics"

    /**
     * Global switch for tests: while true, starting any service throws.
     */
    var ourPreventInitializationInTest: Boolean = false

    /**
     * Null outside tests that set it; then any config may be used for type evaluation.
     */
    private var allowedTSConfigsForTypeEvaluation: List<VirtualFile?>? = null

        /**
         * Sets the switch with no reset; the disposable variant below clears it again.
         */
        @TestOnly
        @JvmStatic
        fun preventInitializationInTests() {
            ourPreventInitializationInTest = true
        }

    /**
     * Sends one reload command per changed file without waiting, before the caller executes its
     * compile command on the same process.
     */
    private fun setUpdateForVfsChangedFiles(process: TypeScriptLanguageServiceQueueImpl) {
      val files = process.serverState.getChangedContentFiles()
      for (file in files) {
        process.executeNoBlocking(TypeScriptReloadFileCommand(file))
      }
    }

    /**
     * Any error whose source is not tslint counts as a compiler error, including one with no
     * source.
     */
    private fun isTSCompilerError(error: TypeScriptLanguageServiceAnnotationResult): Boolean {
      return !StringUtil.equals(error.source, "tslint")
    }

    /** Asks for the file's diagnostics (they come back as events) after [delayMs]. */
    internal fun geterrForFileBlock(delayMs: Int, service: TypeScriptServerServiceImpl, file: PsiFile): suspend () -> JSLanguageServiceQueue.CommandResult? = {
      normalizedNameAndPath(file.virtualFile)?.let { service.sendCommand(TypeScriptGeterrCommand(it, delayMs)) }
    }

    /** Opens an empty file outside the project, so that the server loads the default libraries before the first real file. */
    private suspend fun sendOpenFakeFileBlock(service: JSLanguageServiceQueue): JSLanguageServiceQueue.CommandResult? =
      service.execute(TypeScriptCommandWithArguments("open", false, TypeScriptOpenRequestArgs().apply {
        // The fake file sits in the temporary directory with empty content.
        file = LocalFilePath.asLocalFilePath(FileUtil.getTempDirectory() + "/ts-service-fake-file.ts")
        fileContent = ""
      }))

    /** Tells the server state the error codes the server has fixes for. */
    private suspend fun sendUpdateCodeFixesStateBlock(service: JSLanguageServiceQueue) {
      // Codes are stored as strings, matching the string comparison in getServiceFixes; a missing
      // or non-array body leaves the stored codes unchanged.
      val body = service.execute(TypeScriptCommandWithArguments("getSupportedCodeFixes", true, TypeScriptFileObject()))?.answer?.element?.get("body")
      if (body != null && body.isJsonArray) getServerState(service)?.setErrorCodes(body.asJsonArray.map { it.asString }.toSet())
    }

    /**
     * Null commands are dropped and nothing is sent when none remain; errors in the answers are
     * only logged by the callback.
     */
    private suspend fun sendInitialOpenStateBlock(service: JSLanguageServiceQueue, initialCommands: List<JSLanguageServiceSimpleCommand?>) {
      val commands = initialCommands.filterNotNull()
      if (commands.isNotEmpty()) service.processCommands(commands, OpenEditorsCallBack(), null)
    }

    /**
     * Traced wrapper; returns the result of the fake open, or null when it has none.
     */
    suspend fun sendOpenFakeFile(service: JSLanguageServiceQueue): JSLanguageServiceQueue.CommandResult? {
      return withScopedServiceTraceSpan("sendOpenFakeFile") {
        sendOpenFakeFileBlock(service)
      }
    }

    suspend fun sendUpdateCodeFixesState(service: JSLanguageServiceQueue) {
      withScopedServiceTraceSpan("sendUpdateCodeFixesState") {
        sendUpdateCodeFixesStateBlock(service)
      }
    }

    suspend fun sendInitialOpenState(service: JSLanguageServiceQueue, initialCommands: List<JSLanguageServiceSimpleCommand?>) {
      withScopedServiceTraceSpan("sendInitialOpenState") {
        sendInitialOpenStateBlock(service, initialCommands)
      }
    }

    @Contract("null->null")

    fun getServerState(process: JSLanguageServiceQueue?): TypeScriptServerState? {
      return if (process is TypeScriptLanguageServiceQueueImpl && checkState(process)) process.serverState else null
    }

    /**
     * Returns the raw compiler options with path options replaced by normalized local paths
     * resolved by the config; composite and lib are dropped and other null values skipped.
     * Example: baseUrl "./src", strict true and lib give baseUrl as the local path of src and
     * strict true; a baseUrl that doesn't resolve is left out.
     */
    fun expandUrls(tsConfig: TypeScriptConfig): Map<String, Any?> {
      val options = tsConfig.getRawCompilerOptions()
      if (options.isEmpty()) {
        return options
      }

      val result: MutableMap<String, Any?> = HashMap<String, Any?>()

      options.forEach { (key, value) ->
        when (key) {
          "composite" -> {}
          "baseUrl" -> addUrl("baseUrl", tsConfig.getBaseUrl(), result)
          "rootDirs" -> addUrls("rootDirs", tsConfig.getRootDirsFiles(), result)
          "lib" -> {}
          "typeRoots" -> addUrls("typeRoots", tsConfig.getTypeRoots(), result)
          "rootDir" -> addUrl("rootDir", tsConfig.getRootDirFile(), result)
          else -> if (value != null) result[key] = value
        }
      }
      return result
    }

    private fun addUrl(key: String, url: VirtualFile?, result: MutableMap<String, Any?>) {
      val path = url?.let { normalizedNameAndPath(it) }?.let { LocalFilePath.asLocalFilePath(it) }
      if (path != null) {
        result[key] = path
      }
    }

    /**
     * The key is set only when at least one file has a normalized path; otherwise it is left out.
     */
    private fun addUrls(key: String, urls: Collection<VirtualFile>, result: MutableMap<String, Any?>) {
      if (urls.isEmpty()) return
      val paths = urls.mapNotNull { file: VirtualFile -> normalizedNameAndPath(file)?.let { path -> LocalFilePath.asLocalFilePath(path) } }
      if (paths.isNotEmpty()) {
        result[key] = paths
      }
    }

    /**
     * Example: "ab\ncd" with two lines gives 3, one past the last newline; "ab\n" gives 3, its
     * length, because the last line starts after the final newline; zero lines give 0.
     */
    @JvmStatic
    public fun getLastLineStartOffsetFromText(contentToSent: CharSequence, lineCount: Int): Int {
      return if (lineCount == 0) 0
      else if (StringUtil.endsWithChar(contentToSent, '\n')) contentToSent.length
      else StringUtil.lastIndexOf(contentToSent, '\n', 0, contentToSent.length) + 1
    }

    @JvmStatic
    public fun getLineCountForText(contentToSent: CharSequence): Int {
      return StringUtil.countNewLines(contentToSent) + 1
    }

    /**
     * @return Returns text for unsaved document in order to sent it to server
     * null - means we don't need to send anything
     */
    private fun getDocumentText(instance: FileDocumentManager, document: Document): CharSequence? {
      if (!instance.isDocumentUnsaved(document)) {
        return null
      }
      return document.immutableCharSequence
    }

    /**
     * The base delay grows with the file's length and is capped by the registry maximum. Example:
     * with a base of 100 ms, 200 ms per 1000 lines and 2500 lines, the delay is 100 plus 2500
     * times 200 divided by 1000, that is 600 ms, unless the maximum is lower.
     */
    private fun getGeterrDelay(psiFile: PsiFile, file: VirtualFile): Int {
      val base = Registry.intValue("typescript.service.geterr.delayMs")
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return base
      val additionalDelayPer1000Lines = if (DialectDetector.isJSX(psiFile))
        Registry.intValue("typescript.service.geterr.additionalDelayPer1000LinesMs.jsx")
      else
        Registry.intValue("typescript.service.geterr.additionalDelayPer1000LinesMs")
      return min(Registry.intValue("typescript.service.geterr.maxDelayMs"), base + document.lineCount * additionalDelayPer1000Lines / 1000)
    }


    /**
     * A file request gives its file when it exists locally; a command set gives the files of all
     * nested requests, found recursively; any other request gives none.
     */
    private fun getFilesToUpdateFromServiceObject(obj: JSLanguageServiceObject): List<VirtualFile> {
      if (obj is TypeScriptFileObject) {
        val file = obj.file
        return listOfNotNull(file?.let { LocalFileSystem.getInstance().findFileByPath(it.path) })
      }
      if (obj is TypeScriptCommandSetRequest) {
        val nestedRequests = obj.nestedRequests
        return nestedRequests.entries.flatMap { getFilesToUpdateFromServiceObject(it.key) }
      }
      else {
        return emptyList<VirtualFile>()
      }
    }

    /**
     * Parses a per-file diagnostics response into annotations for each file and removes equal
     * duplicates; a non-object body or a response without infos gives an empty list.
     */
    private fun parseAnnotationResult(gson: Gson,
                                      bodyProperty: JsonElement,
                                      project: Project,
                                      languageServiceInfo: LanguageServiceInfo?): List<JSAnnotationError> {
      if (!bodyProperty.isJsonObject) return emptyList<JSAnnotationError>()
      val result = gson.fromJson(bodyProperty, TypeScriptDiagnosticsResponse::class.java)
      val infos = result?.infos
      if (infos != null) {
        return infos.flatMap { body ->
          parseDiagnosticsForFile(
            body.file?.path,
            body.diagnostics,
            project, languageServiceInfo
          )
        }
          .distinct()
      }
      return emptyList<JSAnnotationError>()
    }

    /**
     * Same as parseAnnotationResult, but reads the body as an emit result and uses its per-file
     * diagnostics.
     */
    private fun parseCompileResult(gson: Gson,
                                   bodyProperty: JsonElement,
                                   project: Project,
                                   languageServiceInfo: LanguageServiceInfo?): List<JSAnnotationError> {
      if (!bodyProperty.isJsonObject) return ContainerUtil.emptyList()
      val result = gson.fromJson(bodyProperty, EmitResult::class.java)
      val diagnostics = result?.diagnostics
      if (diagnostics != null) {
        return diagnostics.flatMap { body ->
          parseDiagnosticsForFile(
            body.file?.path,
            body.diagnostics,
            project, languageServiceInfo
          )
        }
          .distinct()
      }
      return emptyList<JSAnnotationError>()
    }

    /**
     * One annotation per diagnostic, all attributed to the given file name; a null array gives an
     * empty list.
     */
    @JvmStatic
    public fun parseDiagnosticsForFile(fileName: String?,
                                       diagnostics: Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>?,
                                       project: Project, languageServiceInfo: LanguageServiceInfo?): List<JSAnnotationError> {
      if (diagnostics != null) {
        return diagnostics.map { diag: TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics ->
          TypeScriptLanguageServiceAnnotationResult.buildAnnotation(
            project,
            fileName, diag, languageServiceInfo
          )
        }
      }
      return emptyList<JSAnnotationError>()
    }

    /**
     * False for a null queue; otherwise the queue's own validity.
     */
    protected fun checkState(process: JSLanguageServiceQueue?): Boolean {
      if (process == null) return false
      return process.isValid
    }

    /**
     * The switch is reset when the disposable is disposed, so it covers a single test.
     */
    @TestOnly
    public fun preventInitializationInTest(disposable: Disposable) {
      ourPreventInitializationInTest = true

      Disposer.register(disposable) { ourPreventInitializationInTest = false }
    }

    /**
     * Limits the configs type evaluation may use until the disposable is disposed.
     */
    @TestOnly
    public fun requireTSConfigsForTypeEvaluation(disposable: Disposable, vararg configFiles: VirtualFile) {
      allowedTSConfigsForTypeEvaluation = configFiles.toList()

      Disposer.register(disposable) { allowedTSConfigsForTypeEvaluation = null }
    }

    /**
     * Throws only in unit test mode when an allowed list exists and the config is not in it; a
     * null config passes only if null was in the list.
     */
    internal fun assertTSConfigFileAllowedForTypeEvaluation(configFile: VirtualFile?) {
      allowedTSConfigsForTypeEvaluation?.let {
          if (it.indexOf(configFile) < 0 && ApplicationManager.getApplication().isUnitTestMode) {
            throw IllegalStateException("Server is trying to evaluate type using forbidden config file: " + configFile?.path)
          }
        }
    }
  }
}
