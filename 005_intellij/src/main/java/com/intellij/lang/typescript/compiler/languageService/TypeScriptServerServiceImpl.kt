package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache
import com.intellij.lang.javascript.service.JSLanguageServiceProcessConnector
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer
import com.intellij.lang.javascript.service.JSLanguageServiceService
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.UpdateFileInfo
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.serviceContainer.NonInjectable
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.text.SemVer
import com.intellij.util.ui.update.Update

import io.opentelemetry.api.trace.Span

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.launch
import org.jetbrains.annotations.TestOnly

open class TypeScriptServerServiceImpl @NonInjectable protected constructor(project: Project, consoleId: String) :
  TypeScriptCompilerService(project) {
  @JvmField
  protected val mySettings: TypeScriptCompilerSettings = TypeScriptCompilerSettings.getSettings(project)
  private val myQuickFixCache: JSLanguageServiceFileCommandCache = JSLanguageServiceFileCommandCache(this)
  private val myMessageBus: TypeScriptMessageBus = TypeScriptMessageBus.get(project)
  private var disposeStack: Throwable? = null
  private val projectLoadingSpans: ConcurrentHashMap<String, Span> = ConcurrentHashMap()
  private var protocol: JSLanguageServiceProtocol? = null
  override val typeEvaluationSupport: TypeScriptServiceEvaluationSupport = TypeScriptCompilerServiceEvaluationSupport(project)
  private val myToolWindowManager: JSLanguageServiceToolWindowManager? = createToolWindow(project)
  /**
   * Without a tool window there is no process connector, and this field is null.
   */
  private val processConnector: JSLanguageServiceQueue.ProcessConnector? =
    if (myToolWindowManager != null) JSLanguageServiceProcessConnector(project, consoleId, myToolWindowManager) else null
  private val myPendingChannels: ConcurrentHashMap<VirtualFile, List<Channel<ReceivedDiagnosticInfo>>> = ConcurrentHashMap()

  init {
    // a changed tsconfig drops its compiled project; the default config is refreshed on the server
    TypeScriptConfigService.Provider.get(project).addConfigListener({ config ->
      val state: TypeScriptServerState = serverStateIfStarted ?: return@addConfigListener
      state.clearCompiledProject(config.path)
      val defaultConfig: VirtualFile? = state.defaultConfig
      // Only the default config needs an update pushed. Other configs are handled by dropping
      // their compiled project above.
      if (defaultConfig != null && defaultConfig == config) {
        state.addUpdate(object : Update(defaultConfig) {
          override fun run() {
            // The service may have been disposed or not yet created between queuing and running,
            // so the update is skipped then.
            if (!isServiceCreated()) {
              return
            }
            val context: JSLanguageServiceUpdateContext = ReadAction.compute<JSLanguageServiceUpdateContext, Throwable?> {
              createUpdateContext(null, defaultConfig)
            }
            update(context)
          }
        })
      }
    }, this)
  }

  constructor(project: Project) : this(project, "Console")

  open val processName: String get() = "TypeScript"

  override val serviceVersion: SemVer? get() = serverStateIfStarted?.serverVersion
  override val serviceSettings: TypeScriptServerServiceSettings? get() = null

  override fun initializeOnce() {
    super.initializeOnce()
    initToolWindow()
  }

  override fun isAcceptable(file: VirtualFile): Boolean {
    // Invalid files are rejected before the cheaper TS check, and TS files are accepted without
    // any config lookup.
    if (!TypeScriptLanguageServiceUtil.IS_VALID_FILE_FOR_SERVICE.value(file)) return false
    if (TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)) return true

    val configService: TypeScriptConfigService = TypeScriptConfigService.Provider.get(project)
    return ReadAction.compute<Boolean, Throwable?> {
      // While indexes are not ready, config lookup is not possible, so non-TS files are rejected
      // rather than guessed.
      if (DumbService.isDumb(project)) return@compute false
      isAcceptableNonTsFile(project, configService, file)
    }
  }

  protected open fun isAcceptableNonTsFile(
    project: Project,
    service: TypeScriptConfigService,
    virtualFile: VirtualFile,
  ): Boolean {
    if (!DialectDetector.JAVASCRIPT_FILE_TYPES.contains(virtualFile.getFileType())) return false
    val config: TypeScriptConfig? = service.getDirectIncludePreferableConfig(virtualFile)
    // A file with no matching config is not accepted, and neither is one whose config leaves
    // allowJs off or unset.
    return config?.allowJs() == true
  }

  override fun isDisabledByContext(context: VirtualFile): Boolean {
    return !TypeScriptLanguageServiceUtil.isServiceEnabled(myProject)
  }

  private val isEnabled: Boolean
    get() {
      // Default and disposed projects never count as enabled, whatever the settings say.
      return !myProject.isDefault && !myProject.isDisposed && mySettings.useService()
    }

  override fun sendCleanCommandToCompiler(command: TypeScriptServiceCommandClean) {
    withServiceTraceSpan("sendCleanCommandToCompiler") {
      if (!isServiceCreated()) {
        return@withServiceTraceSpan
      }
      // The clean command runs later on the service coroutine scope. This method returns before it
      // is sent.
      project.service<JSLanguageServiceService>().cs.launch {
        sendCleanCommandCoroutine(command)
      }
    }
  }

  override fun processVfsChangesForFiles(contentChanged: Collection<UpdateFileInfo>) {
    if (!isEnabled) {
      return
    }
    // Compile queueing depends on the recompile-on-changes option. Content-change tracking happens
    // whenever the server is running.
    if (isReCompileOnChanges) {
      addToCompileQueueWithUpdate(contentChanged.mapTo(HashSet()) { it.file })
    }
    val serverState: TypeScriptServerState? = serverStateIfStarted
    if (serverState != null) {
      contentChanged.forEach { serverState.addFileToContentChangedQueue(it) }
    }
  }

  private fun addToCompileQueueWithUpdate(files: Collection<VirtualFile>) {
    ReadAction.run<Throwable?> { addToCompileQueueWithUpdateImpl(files) }
  }

  @RequiresReadLock
  private fun addToCompileQueueWithUpdateImpl(files: Collection<VirtualFile>) {
    // Both checks are repeated inside the read action, after the caller's own check.
    if (!isReCompileOnChanges || !isEnabled) {
      return
    }
    val fileNames: List<String> = getFileNamesForCompilation(files)
    // No compilable files means no update is scheduled and nothing is queued.
    if (fileNames.isEmpty()) {
      return
    }
    val serverState: TypeScriptServerState? = serverStateIfStarted
    if (serverState != null) {
      // deduplicate compile commands made on 'update' request with custom update policy
      val updater: TypeScriptCompileUpdater = TypeScriptCompileUpdater()
      // Priority 10 with the class-wide identity above: only one pending compile update of this
      // kind stays in the server queue.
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
    // File names are queued even when the server is not started yet. Only the update step depends
    // on a running server.
    addToCompileQueue(fileNames)
  }

  @TestOnly
  fun assertProcessStarted() {
    if (process == null) {
      throw IllegalStateException("The language service process was not started")
    }
    // Clears the recorded dispose stack once the process is confirmed started.
    disposeStack = null
  }

  private fun getFileNamesForCompilation(files: Collection<VirtualFile>): List<String> {
    val scope: GlobalSearchScope = this.scope

    return files
      .mapNotNull { file ->
        val liveFile: VirtualFile? = file
          .takeIf { file.isInLocalFileSystem && file.isValid && scope.accept(file) && file.getUserData(JSLanguageServiceQueue.Holder.GENERATED_FILE_MARKER) == null }
        val fileName: String? = liveFile?.let { normalizedNameAndPath(it) }
        fileName
      }
  }

  override fun update(context: JSLanguageServiceUpdateContext): CompletableFuture<Boolean>? {
    updateImpl(context)
    // The work is done synchronously in updateImpl, and callers always get null instead of a
    // future.
    return null
  }

  override fun compileFile(file: VirtualFile, explicit: Boolean): CompletableFuture<JSLanguageServiceResultContainer>? {
    return project.service<JSLanguageServiceService>().cs.async {
      // A null compile result becomes an empty container, so the returned future never completes
      // with null.
      compileFileSuspending(file, explicit) ?: JSLanguageServiceResultContainer.getEmpty()
    }.asCompletableFuture()
  }

  /**
   * Every instance equals every other and shares one hash code. Used as an Update identity, this
   * lets a newer compile update replace one still queued, so a burst of changes triggers one
   * update.
   */
  private class TypeScriptCompileUpdater {
    override fun hashCode(): Int {
      return javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
      return other != null && javaClass == other.javaClass
    }
  }

  private class ReceivedDiagnosticInfo(val kind: DiagnosticEventKind, val errors: List<JSAnnotationError>)

  companion object {
    const val BODY_FIELD: String = "body"
    const val GENERATED_FILES_FIELD: String = "generatedFiles"
    const val PROCESSED_FILES_FIELD: String = "processedFiles"
    const val DIAGNOSTICS_FIELD: String = "diagnostics"

    var ourPreventInitializationInTest: Boolean = false

    private var allowedTSConfigsForTypeEvaluation: List<VirtualFile?>? = null
  }
}
