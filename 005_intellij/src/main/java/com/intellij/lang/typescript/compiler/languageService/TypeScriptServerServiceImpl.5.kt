package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder
import com.intellij.lang.javascript.service.JSLanguageServiceCommandsCallBack
import com.intellij.lang.javascript.service.JSLanguageServiceInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.JS_LANG_SERVICE_TRACER
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptConfigFileSetCompilerOptionsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptSetCompilerOptionsForInferredProjectsCommand
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.execution.ParametersListUtil
import io.opentelemetry.api.trace.Span
import io.opentelemetry.context.Context
import kotlinx.coroutines.sync.Mutex
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer

/**
 * Language service for TypeScript that talks to the TypeScript server process.
 */
open class TypeScriptServerServiceImpl(project: Project) : TypeScriptCompilerService(project) {
  @JvmField
  protected val mySettings: TypeScriptCompilerSettings = TypeScriptCompilerSettings.getSettings(project)

  private val myMessageBus: TypeScriptMessageBus = TypeScriptMessageBus(project)

  // open spans of TS projects that are still loading, keyed by project name
  private val projectLoadingSpans: ConcurrentHashMap<String, Span> = ConcurrentHashMap()

  private val myToolWindowManager: JSLanguageServiceToolWindowManager? = createToolWindow(project)

  private suspend fun createLanguageServiceState(protocol: JSLanguageServiceProtocol, reporter: JSLanguageServiceInfoReporter, cacheData: TypeScriptLanguageServiceCache, servicePath: String): TypeScriptServerState {
    val impl = this
    // Errors are post-processed only when the path resolves to a valid PSI file; otherwise, or for
    // an empty list, they pass through unchanged.
    val filter = JSAnnotationErrorsFilter { path, errors ->
      if (errors.isEmpty()) return@JSAnnotationErrorsFilter errors
      // Post-processing reads PSI, so the filter must run under a read lock.
      ApplicationManager.getApplication().assertReadAccessAllowed()

      val vFile = LocalFileSystem.getInstance().findFileByPath(path)
      if (vFile != null) {
        val psiFile = PsiManager.getInstance(myProject).findFile(vFile)
        if (psiFile?.isValid == true) {
          return@JSAnnotationErrorsFilter impl.postprocessErrors(psiFile, errors)
        }
      }
      errors
    }
    // The state is built inside a read action because its construction reads project data.
    val state = readAction {
      TypeScriptServerState(myProject, cacheData, protocol, reporter, filter, servicePath)
    }
    state.registerEventTracker("projectLoadingStart") { trackProjectLoadingStart(it) }
    state.registerEventTracker("projectLoadingFinish") { trackProjectLoadingFinish(it) }
    state.projectErrors.addReceivedDiagnosticsListener { d ->
      val file = LocalFileSystem.getInstance().findFileByPath(d.getPath()) ?: return@addReceivedDiagnosticsListener
      receivedDiagnosticInfo(file, d.getKind(), d.getErrors())
    }
    return state
  }

  private fun trackProjectLoadingFinish(d: JSLanguageServiceAnswer) {
    val projectName = d.getProjectName() ?: return
    // Removing the span means a finish event without a matching start, or a repeated finish, does
    // nothing.
    val span = projectLoadingSpans.remove(projectName)
    span?.end()
  }

  private fun trackProjectLoadingStart(d: JSLanguageServiceAnswer) {
    val projectName = d.getProjectName() ?: return
    val projectLoadingSpans = projectLoadingSpans
    var builder = JS_LANG_SERVICE_TRACER.spanBuilder("TypeScript compiler process: TS project loading")
    val lifecycleSpan = myLifecycleSpan
    // Loading spans nest under the lifecycle span when one exists; otherwise they start without a
    // parent.
    if (lifecycleSpan != null) {
      builder = builder.setParent(Context.current().with(lifecycleSpan))
    }
    // One span per TS project name; its "tsConfig" attribute holds that same name.
    projectLoadingSpans.put(projectName, builder.setAttribute("tsConfig", projectName).startSpan())
  }

  protected open fun createLSCache(): TypeScriptLanguageServiceCache = TypeScriptLanguageServiceCache(myProject)

  private fun getServicePath(): String {
    return TypeScriptServiceDirectoryWatcher.getService(myProject).calcServiceDirectoryAndRefresh()
  }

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
        // The version is parsed before the queue check, so a missing "version" field throws and is
        // logged by the catch below instead of returning quietly.
        if (queue == null || !queue.isValid()) return@Consumer

        val state = queue.getServerState()
        state.setProcessName(getProcessName())
        state.setServerVersion(versionAsString)
        // The info is set only when the version normalizes to a non-null string; the raw server
        // version is stored either way.
        if (versionAsString != null) {
          state.setLanguageServiceInfo(LanguageServiceInfo(servicePath, versionAsString, getLocale()))
        }
        myMessageBus.changed()
        // The mutex is unlocked only after process name, version and language service info are
        // stored, so code waiting on it sees a filled-in state; the early returns above leave it
        // locked.
        readyMutex.unlock()
      }
      catch (e: Exception) {
        JSLanguageServiceQueue.Holder.LOGGER.error(e.message, e)
      }
    }
  }

  private fun getLocale(): String? {
    val paramsStr = mySettings.getDefaultServiceOptions()
    if (paramsStr.isNullOrBlank()) return null
    val params = ParametersListUtil.parse(paramsStr)
    val indexOfLocale = params.indexOf("--locale")
    // The value after "--locale" is returned, e.g. "--locale de --foo" gives "de"; "--locale" as
    // the last argument, or no option at all, gives null.
    return if (0 <= indexOfLocale && indexOfLocale < params.size - 1) params[indexOfLocale + 1] else null
  }

  @RequiresReadLock
  protected open fun createProtocol(readyConsumer: Consumer<JsonObject>, tsServicePath: String): JSLanguageServiceProtocol? {
    return TypeScriptServiceStandardOutputProtocol(myProject, mySettings, readyConsumer, createEventConsumer(), "typescript", tsServicePath)
  }

  protected fun createEventConsumer(): Consumer<JSLanguageServiceAnswer> = Consumer { el ->
    val serverState = getServerStateIfStarted() ?: return@Consumer
    serverState.processEvent(el)
  }

  private fun createToolWindow(project: Project): JSLanguageServiceToolWindowManager? {
    // Tests get no tool window, so it is never initialized there.
    return if (ApplicationManager.getApplication().isUnitTestMode()) null else TypeScriptToolWindowProvider.getToolWindow(project)
  }

  private fun initToolWindow() {
    // The tool window is set up lazily and only while the project is open and not disposed;
    // listeners are notified in every case.
    if (myToolWindowManager != null && !myProject.isDisposed() && myProject.isOpen() && !ApplicationManager.getApplication().isUnitTestMode()) {
      myToolWindowManager.lazyInit { needInitToolWindow() }
    }
    myMessageBus.changed()
  }

  private fun needInitToolWindow(): Boolean {
    return isEnabled()
  }

  @RequiresReadLock
  protected open fun getInitializedCallback(): suspend (JSLanguageServiceQueue) -> Unit = { queue ->
    val span = myLifecycleSpan
    withScopedServiceTraceSpan("initialize", span) {
        // set default options before opening files
        sendDefaultOptionProject(queue)
        sendSetCompilerOptionsForInferredProjects(queue, true)

        val commands = getInitialOpenCommands()
        if (!commands.isEmpty()) {
          queue.processCommands(commands, OpenEditorsCallBack(), null)
        }

        // The activation time is recorded only after default options are sent and the initial
        // files are opened.
        mySettings.setActivatingTime()

        myMessageBus.changed()
    }
  }

  protected open fun getInitialOpenCommands(): List<JSLanguageServiceSimpleCommand> {
    val toProcess: MutableList<VirtualFile> = ArrayList()
    // The main file is added first, so its open command is sent before those of the other open
    // editors.
    val mainFile = if (isMainFileContext()) getMainFile() else null
    if (mainFile != null) {
      toProcess.add(mainFile)
    }
    val filteredFiles = JSHighlightingInfoBuilder.getFilteredOpenedFiles(myProject) { it.isValid && isReadyFor(it) }
    toProcess.addAll(filteredFiles.keys)
    return toProcess.mapNotNull { createOpenEditorCommand(it) }
  }

  fun getServerStateIfStarted(): TypeScriptServerState? {
    return getServerState(getProcessIfCreated())
  }

  override fun flushCommandQueue() {
    getServerStateIfStarted()?.flushQueue()
  }

  @TestOnly
  fun flushQueues() {
    flushCommandQueue()
  }

  class OpenEditorsCallBack : JSLanguageServiceCommandsCallBack<JSLanguageServiceAnswer, Unit> {
    override val willAcceptAnswer: Boolean = true

    override fun handleAnswer(answer: JSLanguageServiceAnswer) {
      // Failures while opening the initial files are only logged and do not stop initialization.
      if (answer.getError() != null) {
        JSLanguageServiceQueue.Holder.LOGGER.error("Error while opening initial files:\n" + answer.getError())
      }
    }

    override val answerNotification: Unit = Unit
  }

  @RequiresReadLock
  protected fun createOpenEditorCommand(file: VirtualFile): TypeScriptOpenEditorCommand? {
    val instance = FileDocumentManager.getInstance()
    val document = instance.getDocument(file) ?: return null
    return createOpenCommand(file, instance, document)
  }

  private fun createOpenCommand(file: VirtualFile, instance: FileDocumentManager, document: Document): TypeScriptOpenEditorCommand {
    val contentToSend = getPreprocessedDocumentText(file, instance, document)

    val lineCount: Int
    val lastLineStartOffset: Int
    var length: Long
    // Without preprocessed text, line metrics come from the document itself and the content stays
    // null.
    if (contentToSend == null) {
      lineCount = document.lineCount
      // An empty document has no lines, so the start offset falls back to 0 instead of asking for
      // line -1.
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
    // Empty text is always sent as explicit empty content, even when no preprocessed text was
    // available.
    if (length == 0L) {
      content = ""
    }
    // The timestamp is always -1 for these open commands.
    return createOpenCommand(file, -1L, length, lineCount, lastLineStartOffset, content)
  }

  suspend fun sendDefaultOptionProject(queue: JSLanguageServiceQueue): JSLanguageServiceQueue.CommandResult = withScopedServiceTraceSpan("sendDefaultOptionProject") {
    queue.processCommand(TypeScriptConfigFileSetCompilerOptionsCommand(myProject, null), OpenEditorsCallBack())
  }

  suspend fun sendSetCompilerOptionsForInferredProjects(queue: JSLanguageServiceQueue, restartCodeAnalyzer: Boolean) {
    withScopedServiceTraceSpan("sendSetCompilerOptionsForInferredProjects") {
      queue.processCommand(TypeScriptSetCompilerOptionsForInferredProjectsCommand(myProject, restartCodeAnalyzer), OpenEditorsCallBack())
    }
  }

  protected fun createOpenCommand(file: VirtualFile,
                                  timestamp: Long,
                                  contentLength: Long,
                                  lineCount: Int,
                                  lastLineStartOffset: Int,
                                  content: CharSequence?): TypeScriptOpenEditorCommand {
    return TypeScriptOpenEditorCommand(file, timestamp, contentLength, lineCount, lastLineStartOffset, content, null)
  }

  protected fun getPreprocessedDocumentText(file: VirtualFile, instance: FileDocumentManager, document: Document): CharSequence? {
    val text = getDocumentText(instance, document) ?: return null
    return JSLanguageServiceUtil.convertLineSeparatorsToFileOriginal(myProject, text, file)
  }
}
