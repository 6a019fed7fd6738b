/*
 * Connects IntelliJ editor features (definition lookup, quick info, signature help, completion and
 * inlay hints) to a TypeScript language service process. It turns PSI elements and document
 * offsets into the server's file, line and offset requests, and turns replies back into PSI
 * elements or parsed response objects. Most requests call fillFilePosition first and then
 * sendCommand, whose override turns a "FileOutsideOfImportGraphException" error in a reply body
 * into a thrown exception. Inlay-hint preferences go out in a configure request at startup and
 * afterwards only when they change. myLastSentUserPreferences tracks them, and resetState clears
 * it along with the request queue and type-evaluation caches. Subclasses supply compilation,
 * document updates and queue flushing.
 */
package com.intellij.lang.typescript.compiler

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.injected.editor.DocumentWindow
import com.intellij.lang.javascript.JSTargetElementEvaluator
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser
import com.intellij.lang.javascript.service.JSLanguageServiceBase
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.adjustIntoIdentifier
import com.intellij.lang.javascript.service.futureWithServiceTraceSpan
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceQueueImpl
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ConfigureRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ConfigureRequestArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.QuickInfoCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptEnsureFileAndProjectOpened
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptSignatureHelpCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.UserPreferences
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.InlayHintItem
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings
import com.intellij.lang.typescript.editing.getInlayHintsPreferences
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.text.SemVer
import java.util.concurrent.Future
import java.util.stream.Stream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Abstract per-project TypeScript compiler service: subclasses supply process updates, compilation
 * and update contexts, and this class builds the editor queries and request plumbing on top of
 * them.
 */
abstract class TypeScriptCompilerService protected constructor(project: Project) : JSLanguageServiceBase(project),
                                                                                  TypeScriptService {
  /**
   * Deprecated static entry points, each delegating to TypeScriptServiceHolder or
   * TypeScriptServiceRestarter.
   */
  companion object {
    /**
     * Lowest service version for which supportsTypeEvaluation reports support; exposed to Java as
     * a plain static field.
     */
    @JvmField
    val typeEvaluationMinVersion: SemVer = SemVer("4.5.0", 4, 5, 0)

    /**
     * Gives the TypeScript compiler service for the specified project.
     */
    @JvmStatic
    @Deprecated("Use {@link TypeScriptService#getCompilerServiceForFile} instead",
                ReplaceWith("getCompilerServiceForFile(project, virtualFile)",
                            "com.intellij.lang.typescript.compiler.TypeScriptService.Companion.getCompilerServiceForFile")
    )
    /**
     * Returns the project-level service from the holder, whatever file is being edited.
     */
    @ApiStatus.ScheduledForRemoval
    fun getDefaultService(project: Project): TypeScriptCompilerService {
      return TypeScriptServiceHolder.getCompilerServiceForProject(project)
    }

    @JvmStatic
    @Deprecated("Use {@link TypeScriptService#getCompilerServiceForFile} instead",
                ReplaceWith("getCompilerServiceForFile(project, virtualFile)",
                            "com.intellij.lang.typescript.compiler.TypeScriptService.Companion.getCompilerServiceForFile")
    )
    /**
     * Returns null when the holder has no service for the file.
     */
    @ApiStatus.ScheduledForRemoval
    fun getServiceForFile(project: Project, virtualFile: VirtualFile): TypeScriptCompilerService? {
      return TypeScriptServiceHolder.getCompilerServiceForFile(project, virtualFile)
    }

    @JvmStatic
    @Deprecated("Use {@link TypeScriptService#restartServices(Project)} instead",
                ReplaceWith("TypeScriptService.restartServices(project!!)")
    )
    /**
     * Throws NullPointerException when project is null, because of the !! on the restarter call.
     */
    @ApiStatus.ScheduledForRemoval
    fun restartServices(project: Project?, recreateToolWindow: Boolean) {
      // The flag is only logged; the restart always proceeds as if it were false.
      if (recreateToolWindow) {
        thisLogger().warn("Ignoring recreateToolWindow == true passed to restartServices call, assuming false value")
      }
      TypeScriptServiceRestarter.restartServices(project!!)
    }

    /**
     * Returns every compiler service the holder tracks for the project.
     */
    @Deprecated("todo")
    @ApiStatus.ScheduledForRemoval
    @JvmStatic
    fun getAll(project: Project): List<TypeScriptCompilerService> {
      return TypeScriptServiceHolder.getCompilerServicesForProject(project)
    }
  }

  /**
   * Coroutine semaphore with three permits, so at most three holders can run under it at once.
   */
  @ApiStatus.Internal
  val completionItemResolveSemaphore = Semaphore(3)

  /**
   * Each service instance gets its own queue from the application-wide factory; resetState drops
   * the queue's caches.
   */
  protected val requestQueue: PrioritySuspendingTaskQueue = application.service<PrioritySuspendingTaskQueueFactory>().createQueue()

  /**
   * Preferences last sent in a configure request; maybeReconfigure and initiallyConfigure read and
   * write it under synchronized(this). Null means nothing is recorded, so the next
   * maybeReconfigure sends.
   */
  private var myLastSentUserPreferences: UserPreferences? = null

  override fun getName(): @Nls(capitalization = Nls.Capitalization.Sentence) String {
    return JavaScriptBundle.message("typescript.language.service.name")
  }

  /**
   * Reads the per-project setting on every call, so a settings change applies to the next query.
   */
  override fun isTypeEvaluationEnabled(): Boolean {
    return TypeScriptCompilerSettings.getSettings(project).isUseTypesFromServer
  }

  /**
   * Beyond the base-class check, an unknown service version (null) does not block type evaluation;
   * a known version must be at least 4.5.0, so 4.4.9 fails and 4.5.0 passes.
   */
  override fun supportsTypeEvaluation(virtualFile: VirtualFile, element: PsiElement): Boolean {
    return super.supportsTypeEvaluation(virtualFile, element) &&
           (getServiceVersion()?.let { it.isGreaterOrEqualThan(typeEvaluationMinVersion) } ?: true)
  }

  abstract fun flushCommandQueue()

  abstract val serviceSettings: TypeScriptServerServiceSettings?

  abstract fun sendCleanCommandToCompiler(command: TypeScriptServiceCommandClean)
  abstract fun compileFile(file: VirtualFile, explicit: Boolean): Future<JSLanguageServiceResultContainer?>?
  abstract fun compileProject(config: VirtualFile): Future<JSLanguageServiceResultContainer?>?

  @ApiStatus.Internal
  abstract fun processVfsChangesForFiles(contentChanged: Collection<@JvmSuppressWildcards UpdateFileInfo>)

  abstract fun update(context: JSLanguageServiceUpdateContext): Future<Boolean?>?

  abstract suspend fun updateSuspending(context: JSLanguageServiceUpdateContext)

  /**
   * Callers must hold a read lock; the annotation generates no runtime assertion.
   */
  @RequiresReadLock(generateAssertion = false)
  abstract fun createUpdateContext(contextFile: VirtualFile?, projectFile: VirtualFile?): JSLanguageServiceUpdateContext

  /**
   * Overload for callers that have no project file.
   */
  fun createUpdateContext(contextFile: VirtualFile?): JSLanguageServiceUpdateContext {
    return createUpdateContext(contextFile, null)
  }

  /**
   * Open so subclasses can add conditions; getNavigationFor consults it before any request.
   */
  protected open fun canUseServiceForNavigation(place: PsiElement): Boolean {
    return TypeScriptLanguageServiceUtil.isServiceEnabled(place.project) && checkCanUseService()
  }

  /**
   * Passes resolveChain = true, so the service is first updated with the element's file and then
   * asked for the declaration.
   */
  override fun getElementDefinitions(document: Document, sourceElement: PsiElement): Array<PsiElement?>? {
    return withServiceTraceSpan("getElementDefinitions", myLifecycleSpan) {
      getElementDefinitions(document, sourceElement, true)
    }
  }

  /**
   * Returns null without sending anything when navigation through the service is not allowed;
   * otherwise skips the update step by passing resolveChain = false.
   */
  override fun getNavigationFor(document: Document, sourceElement: PsiElement): Array<PsiElement?>? {
    if (!canUseServiceForNavigation(sourceElement)) {
      return null
    }
    return withServiceTraceSpan("getElementDefinitions", myLifecycleSpan) {
      getElementDefinitions(document, sourceElement, false)
    }
  }

  /**
   * Null when there is no process or the process is not the TypeScript queue implementation.
   */
  protected val tsProcess: TypeScriptLanguageServiceQueueImpl?
    get() = process as? TypeScriptLanguageServiceQueueImpl

  protected suspend fun getTypeScriptProcess(): TypeScriptLanguageServiceQueueImpl? {
    return getProcess() as? TypeScriptLanguageServiceQueueImpl
  }

  /**
   * Wraps the command with the caller's coroutine context and suspends until the priority queue
   * produces the result, then notifies the command; if the request throws, onServiceTaskCompleted
   * is not called.
   */
  suspend fun <Args : JSLanguageServiceObject, T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<Args, T>): T {
    val task = TypeScriptCompilerServiceRequest(command, this, currentCoroutineContext())
    return requestQueue.request(task)
      .also { command.onServiceTaskCompleted(task) }
  }

  /**
   * Returns the result unchanged unless the reply body carries the error string below, e.g.
   * {"body":{"error":"FileOutsideOfImportGraphException"}}; a missing answer, a non-object body or
   * a non-string error leaves the result as it is.
   */
  override suspend fun sendCommand(command: JSLanguageServiceSimpleCommand): JSLanguageServiceQueue.CommandResult? {
    return super.sendCommand(command)?.also { result ->
      val error = result.answer
        ?.element
        ?.get("body")
        ?.let { it as? JsonObject }
        ?.get("error")
        ?.let { it as? JsonPrimitive }
        ?.asString
      // getDeclaration catches this exception and treats it as having no result.
      if (error == "FileOutsideOfImportGraphException") {
        throw FileOutsideOfImportGraphException()
      }
    }
  }

  /**
   * Returns null when the service is disabled or unusable, when the update path finds no process,
   * or when no declaration comes back; otherwise returns the resolved elements, which may be
   * empty.
   */
  private fun getElementDefinitions(d: Document, place: PsiElement, resolveChain: Boolean): Array<PsiElement?>? {
    if (TypeScriptLanguageServiceUtil.isServiceEnabled(place.project) && checkCanUseService()) {
      if (resolveChain) {
        process ?: return null

        // bring the service up to date with the file before asking for declarations
        val context = createUpdateContext(place.containingFile!!.virtualFile)
        update(context)
      }
      // A span is dropped at the first step that fails: unknown path, no PsiFile, no Document, no
      // element info, or neither an element nor a matching range.
      val spans = getDeclaration(place, d) ?: return null
      val psiManager = PsiManager.getInstance(project)
      val psiDocumentManager = PsiDocumentManager.getInstance(project)
      val lfs = LocalFileSystem.getInstance()

      return withServiceTraceSpan("postprocess") {
        spans.asSequence()
          .map {
            val file = lfs.findFileByPath(it.file?.path ?: return@map null) ?: return@map null
            val psiFile = psiManager.findFile(file) ?: return@map null
            val document = psiDocumentManager.getDocument(psiFile) ?: return@map null

            val info = TypeScriptLanguageServiceUtil.getPsiElementInfo(psiFile, document, it.start, it.end) ?: return@map null
            // Uses the element from the info when present and otherwise looks up a PSI element by
            // the reported range.
            info.element ?: info.range?.let { range ->
              TypeScriptPsiUtil.getPsiElementByRange(psiFile, range)
            }
          }
          .filterNotNull()
          .map { JSTargetElementEvaluator.adjustTargetElement(it) }
          .filterNotNull()
          .map { JSDocumentationUtils.getOriginalElementOrParentIfLeaf(it) }
          .toList().toTypedArray<PsiElement?>()

      }
    }
    return null
  }

  private fun getDeclaration(usageElement: PsiElement, d: Document): Array<TypeScriptResponseCommon.FileSpan>? {
    // Throws NullPointerException when the element has no containing file; a file with no virtual
    // file, or a service not yet created, yields null.
    val originalFile = usageElement.containingFile!!.virtualFile
    if (originalFile == null || !isServiceCreated()) return null
    val location = TypeScriptFileLocationRequestArgs()
    // The request position is the element's start offset, with the project taken from the current
    // type-evaluation config.
    val offset = usageElement.textRange.startOffset
    fillFilePosition(location, originalFile, d, offset)
    val evaluationConfig = JSTypeEvaluationLocationProvider.typeEvaluationConfig
    // Fails when the config file is not allowed for type evaluation.
    TypeScriptServerServiceImpl.assertTSConfigFileAllowedForTypeEvaluation(evaluationConfig?.configFile)
    // Without a project name in the config, projectFileName stays null.
    location.projectFileName = evaluationConfig?.projectName?.let { LocalFilePath.createNotNull(it) }

    // Blocks the calling thread until the service answers, while still responding to progress
    // cancellation.
    return runBlockingMaybeCancellable {
      //we need to open file in service first
      try {
        sendCommand(TypeScriptEnsureFileAndProjectOpened(location))
      } catch (e: FileOutsideOfImportGraphException) {
        // A file outside the import graph yields null instead of an exception.
        return@runBlockingMaybeCancellable null
      }

      // Waits at most 700 milliseconds for the declaration; a slower reply raises a timeout
      // cancellation rather than returning null.
      return@runBlockingMaybeCancellable withTimeout(700) {
        getDeclarationResult(location)
      }
    }
  }

  /**
   * Runs the lookup inside a trace span scoped to the service lifecycle.
   */
  override suspend fun getCompletionItemsSuspending(virtualFile: VirtualFile, document: Document, offset: Int, parameters: CompletionParameters): List<TypeScriptService.CompletionEntry>? {
    return withScopedServiceTraceSpan("getCompletionItems", myLifecycleSpan) {
      fetchCompletionItems(virtualFile, document, offset)
    }
  }

  /**
   * Passes the span scope along with the entry name, so the detail request is traced under it.
   */
  suspend fun resolveCompletionItem(virtualFile: VirtualFile, document: Document, offset: Int, entryName: String): TypeScriptCompletionResponse.CompletionEntryDetails? {
    return withScopedServiceTraceSpan("resolveCompletionItem", myLifecycleSpan) {
      resolveCompletionItemDetails(it, entryName, virtualFile, document, offset)
    }
  }

  /**
   * Runs asynchronously; the future yields null when the file has no document or the reply has no
   * body.
   */
  override fun getSignatureHelp(file: PsiFile, offset: Int): Future<Stream<JSFunctionType>?>? {
    return futureWithServiceTraceSpan("getSignatureHelp", myLifecycleSpan) {
      val location = TypeScriptFileLocationRequestArgs()
      val document = PsiDocumentManager.getInstance(project).getDocument(file.containingFile)
                     ?: return@futureWithServiceTraceSpan null

      val originalFile = file.virtualFile
      fillFilePosition(location, originalFile, document, offset)

      // Parses the reply body into a signature-help response and converts each parsed signature to
      // a JSFunctionType lazily through the stream.
      sendCommand(TypeScriptSignatureHelpCommand(location)) {
        _, answer ->
        answer.element.getAsJsonObject("body")
          ?.let {
            val response = gson.fromJson(it, TypeScriptSignatureHelpResponse::class.java)
            TypeScriptLanguageServiceResponseParser.parseFunctions(response, file)
              .stream()
              .map(TypeScriptTypeParser::buildFunctionType)
          }
      }
    }
  }

  /**
   * The future yields null for an invalid element, a disabled service or quick-navigate setting, a
   * missing range or document, or an offset at or past the document end.
   */
  @RequiresReadLock(generateAssertion = false)
  override fun getQuickInfoAt(usageElement: PsiElement, originalFile: VirtualFile): Future<TypeScriptQuickInfoResponse?>? {
    return futureWithServiceTraceSpan("getQuickInfoAt", myLifecycleSpan) {
      if (!usageElement.isValid) return@futureWithServiceTraceSpan null
      val project = usageElement.project
      val tsCompilerSettings = TypeScriptCompilerSettings.getSettings(project)
      if (!tsCompilerSettings.useService() || !tsCompilerSettings.isUseServiceQuickNavigate) return@futureWithServiceTraceSpan null

      @Suppress("NAME_SHADOWING")
      val usageElement = adjustIntoIdentifier(usageElement)

      // Once the element is narrowed to an identifier, its start offset is the position sent to
      // the server.
      val range = usageElement.textRange ?: return@futureWithServiceTraceSpan null

      val offset = range.startOffset

      val location = TypeScriptFileLocationRequestArgs()
      val document = PsiDocumentManager.getInstance(project).getDocument(usageElement.containingFile)

      // In a 10-character document, offset 10 lies past the last character and is rejected.
      if (document == null || offset >= document.textLength) return@futureWithServiceTraceSpan null

      fillFilePosition(location, originalFile, document, offset)

      val evaluationConfig = JSTypeEvaluationLocationProvider.typeEvaluationConfig
      val configFile = evaluationConfig?.configFile
      // Waits for the config file's path for at most the short timeout; with no config file the
      // project path is null.
      val projectPath = if (configFile != null) {
        JSLanguageServiceUtil.awaitFuture(typeEvaluationSupport.getFilePath(configFile), JSLanguageServiceUtil.getShortTimeout())
      }
      else null
      location.projectFileName = LocalFilePath.create(projectPath)
      // Makes sure the file and project are open on the server before asking; the reply to this
      // command is ignored.
      sendCommand(TypeScriptEnsureFileAndProjectOpened(location)) {
        _, _ -> Unit
      }
      sendCommand(QuickInfoCommand(location)) {
        _, answer ->
        val element = answer.element
        // Checks the reply for a missing-project error only in unit-test mode.
        if (ApplicationManager.getApplication().isUnitTestMode) {
          assertIsNotNoProjectError(element)
        }
        // A reply without a body gives null instead of a parsed response.
        val body = element["body"]
        if (body != null) gson.fromJson(body, TypeScriptQuickInfoResponse::class.java)
        else null
      }
    }
  }

  /**
   * Requires a read lock; the work runs inside a scoped trace span.
   */
  @RequiresReadLock
  override suspend fun getInlayHints(file: PsiFile, textRange: TextRange): Array<InlayHintItem>? {
    return withScopedServiceTraceSpan("getInlayHints", myLifecycleSpan) {
      getInlayHintsInternal(file, textRange)
    }
  }

  /**
   * Sends a configure request only when the preferences built from hintsParams differ from the
   * recorded ones, so repeated calls with the same settings send nothing.
   */
  suspend fun maybeReconfigure(hintsParams: InlayHintsPreferences) {
    return withScopedServiceTraceSpan("maybeReconfigure") {
      val request = getConfigureRequest(hintsParams)
      // Updates the record under the lock before sending, so when two concurrent callers bring the
      // same new preferences, only one of them sends.
      val shouldSend = synchronized(this) {
        if (request.args.preferences != myLastSentUserPreferences) {
          myLastSentUserPreferences = request.args.preferences
          return@synchronized true
        }
        false
      }
      if (shouldSend) {
        @Suppress("DEPRECATION")
        sendCommand(request)?.answer
        return@withScopedServiceTraceSpan
      }
      // no need to send the same preferences.
    }
  }

  /**
   * Sends the starting configuration straight through the given queue instead of sendCommand and
   * returns its result, or Unit when nothing is sent.
   */
  internal suspend fun initiallyConfigure(service: JSLanguageServiceQueue): Any? {
    return withScopedServiceTraceSpan("initiallyConfigure") {
      val hintsParams = getInlayHintsPreferences()
      // With every hint kind disabled, no request is sent and the record is cleared, so the first
      // later maybeReconfigure will send.
      if (hintsParams.anyEnabled) {
        val request = getConfigureRequest(hintsParams)
        synchronized(this@TypeScriptCompilerService) {
          myLastSentUserPreferences = request.args.preferences
        }
        service.execute(request)
      }
      else {
        synchronized(this@TypeScriptCompilerService) {
          myLastSentUserPreferences = null
        }
        Unit
      }
    }
  }

  /**
   * Maps the IDE's hint settings onto the server's UserPreferences.
   */
  private fun getConfigureRequest(hintsParams: InlayHintsPreferences): ConfigureRequest {
    val preferences = UserPreferences().apply {

      // Parameter name hints: for all arguments, only for literals, or none.
      this.includeInlayParameterNameHints = when {
        // Non-literal hints take precedence: both flags set gives "all", only the literal flag
        // gives "literals", and neither gives "none".
        hintsParams.nonLiteralParameterName -> "all"
        hintsParams.literalParameterName -> "literals"
        else -> "none"
      }

      // True whenever parameter-name hints are on at all, for example under "literals".
      this.includeInlayParameterNameHintsWhenArgumentMatchesName =
        this.includeInlayParameterNameHints != "none"

      this.includeInlayFunctionParameterTypeHints = hintsParams.functionParameterType
      // The variable-type setting controls three server preferences: variable types, variable
      // types that match the name, and property declaration types.
      this.includeInlayVariableTypeHints = hintsParams.variableType
      this.includeInlayVariableTypeHintsWhenTypeMatchesName = hintsParams.variableType
      this.includeInlayPropertyDeclarationTypeHints = hintsParams.variableType
      this.includeInlayFunctionLikeReturnTypeHints = hintsParams.functionLikeReturnType
      this.includeInlayEnumMemberValueHints = hintsParams.enumMemberValue

      // request interactive inlay hints from the server
      this.interactiveInlayHints = true
    }
    // Names the client host as "IntelliJ" in the configure arguments.
    val args = ConfigureRequestArguments("IntelliJ").apply {
      this.preferences = preferences
    }
    return ConfigureRequest(args)
  }

  /**
   * The qualified super call selects JSLanguageServiceBase's implementation, and final stops
   * subclasses from replacing it.
   */
  final override fun restart() {
    super<JSLanguageServiceBase>.restart()
  }

  override fun resetState() {
    super.resetState()
    // Clearing the record makes the next maybeReconfigure send preferences again.
    myLastSentUserPreferences = null
    typeEvaluationSupport.dropCaches()
    requestQueue.dropCaches()
  }

  /**
   * Turns an editor offset into the server's 1-based line and offset and writes them into args
   * along with the normalized file path.
   */
  @RequiresReadLock
  fun fillFilePosition(args: TypeScriptFileLocationRequestArgs, virtualFile: VirtualFile, document: Document, positionInFileOffset: Int) {
    var hostDocument = document
    var hostOffset = positionInFileOffset
    // For an injected fragment, maps the offset into the host document and uses the host document
    // instead, since the server sees the host file.
    if (hostDocument is DocumentWindow) {
      hostOffset = hostDocument.injectedToHost(hostOffset)
      hostDocument = hostDocument.getDelegate()
    }

    // Computes the position against the text as the server last received it, which can differ from
    // the current document.
    val position = getPositionMatchingTextAtServer(virtualFile, hostDocument, hostOffset)

    args.line = position.line + 1
    args.offset = position.character + 1
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(virtualFile))
  }

  /**
   * Sends the current state of the file's documents to the service.
   */
  @RequiresReadLock(generateAssertion = false)
  internal suspend fun commitDocuments(virtualFile: VirtualFile, projectFile: VirtualFile?) {
    // Builds the update context for the file and its optional project file, then suspends until
    // the subclass has pushed it to the service.
    return withScopedServiceTraceSpan("commitDocumentsCancellable") {
      // The annotation generates no assertion, so read access is checked explicitly here.
      ThreadingAssertions.assertReadAccess()
      val context = createUpdateContext(virtualFile, projectFile)
      updateSuspending(context)
    }
  }

  /**
   * Fetched from the utility on each access rather than stored.
   */
  internal val gson: Gson
    get() = JSLanguageServiceUtil.getGson(this)

  /**
   * Null when there is no TypeScript process.
   */
  override fun getDocumentTextMatchingTextAtServer(file: VirtualFile): CharSequence? {
    return tsProcess?.getDocumentTextMatchingTextAtServer(file)
  }

  @ApiStatus.ScheduledForRemoval
  @Deprecated("api compatibility",
              ReplaceWith("compileProject(config.configFile)")
  )
  /**
   * Delegates to compileProject with the config's file.
   */
  fun compileConfigProjectAndGetErrors(config: TypeScriptConfig): Future<JSLanguageServiceResultContainer?>? {
    return compileProject(config.configFile)
  }

  @Deprecated("api compatibility",
              ReplaceWith("compileProject(config)")
  )
  @ApiStatus.ScheduledForRemoval
  fun compileConfigProjectAndGetErrors(config: VirtualFile): Future<JSLanguageServiceResultContainer?>? {
    return compileProject(config)
  }
}
