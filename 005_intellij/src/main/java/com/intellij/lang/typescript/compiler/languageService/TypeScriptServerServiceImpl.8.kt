package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder
import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SuggestionDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SyntacticDiagnosticsSyncRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.ThreeState

open class TypeScriptServerServiceImpl(
  project: Project,
  @JvmField protected val mySettings: TypeScriptCompilerSettings,
  private val myToolWindowManager: JSLanguageServiceToolWindowManager?
) : TypeScriptCompilerService(project) {

  override suspend fun updateSuspending(context: JSLanguageServiceUpdateContext) {
    // Cancellation is checked before building the command and again before sending it. A null
    // process skips the update.
    checkCanceled()
    val command = getUpdateFilesCommand(context)
    checkCanceled()
    getProcess()?.execute(command) { serviceObject ->
      missedImportsEntries.updateSuspending(serviceObject, getScope(), project, getLanguageServiceInfo())
    }
  }

  protected fun getUpdateFilesCommand(context: JSLanguageServiceUpdateContext): TypeScriptLanguageServiceUpdateCommand =
    TypeScriptLanguageServiceUpdateCommand(HashMap(context.timestamps), HashMap<String, String>().apply {
      putAll(context.openContents)
      putAll(context.unsavedContents)
    })

  private fun getScope(): GlobalSearchScope {
    return TypeScriptCompilerConfigUtil.getCompileScope(myProject)
  }

  protected fun createGetErrCommand(file: PsiFile, path: String): Collection<JSLanguageServiceCommand> {
    val project = TypeScriptConfigUtil.getNonStandardProjectFileName(file)
    val syntactic = SyntacticDiagnosticsSyncRequest(path, project)
    val semantic = SemanticDiagnosticsSyncRequest(path, project)
    val suggestion = SuggestionDiagnosticsSyncRequest(path, project)
    return listOf(semantic, syntactic, suggestion)
  }

  protected val isMainFileContext: Boolean
    get() = TypeScriptLanguageServiceUtil.shouldUseMainFile(mySettings) && !StringUtil.isEmpty(mySettings.mainFilePath)

  private fun addToCompileQueue(fileNames: Collection<String>) {
    // In main-file mode the given file names are ignored and only the main file is queued. If its
    // path is null or unresolved, nothing is queued at all.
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

  private fun queueCompileTask(path: VirtualFile) {
    // The task is only added when the server is already started; otherwise the file is silently
    // dropped, not deferred.
    if (getScope().contains(path) && TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(path) && path.isValid) {
      getServerStateIfStarted()?.addUpdate(QueueCompileTaskUpdate(path, this, path.path))
    }
  }

  private suspend fun setMacroParamsIfNeeded(args: TypeScriptCompileFileArgs, path: VirtualFile) {
    // The macro roots are only filled in under deprecated settings with an out directory
    // containing "$"; in every other case args is left unchanged.
    if (mySettings.useDeprecatedSettings()) {
      if (!mySettings.isHasOutDirectory) return
      val outDir = mySettings.outDirectory
      if (StringUtil.isEmpty(outDir)) return
      if (!outDir!!.contains("$")) return

      val moduleInfo = readAction {
        JSHighlightingInfoBuilder.getModuleInfo(myProject, path)
      }
      args.contentRootForMacro = moduleInfo.first?.let { first: String? -> LocalFilePath.asLocalFilePath(first) }
      args.sourceRootForMacro = moduleInfo.second?.let { second: String? -> LocalFilePath.asLocalFilePath(second) }
    }
  }

  protected fun getConfigForFile(file: VirtualFile): String? {
    return ReadAction.compute<String?, RuntimeException> {
      TypeScriptCompilerConfigUtil.getConfigIdForFile(myProject, file)
    }
  }

  private suspend fun appendGlobalErrors(
    process: TypeScriptLanguageServiceQueueImpl,
    config: TypeScriptConfig?,
    results: MutableCollection<JSAnnotationError>,
    file: VirtualFile
  ) {
    // In main-file mode config diagnostics are never reported; the only global error is a file
    // that the main file's graph does not reach.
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
    // The missing-config error is suppressed whenever skipConfigNotFoundError holds, but a null
    // config still ends processing below.
    if (config == null && !skipConfigNotFoundError(file)) {
      results.add(TypeScriptLanguageServiceAnnotationResult(JavaScriptBundle.message("typescript.service.no.config"),
                                                            normalizedNameAndPath(file)))
    }
    if (config == null) return
    // No cached diagnostics for this config, or no "diagnostics" member, means no errors are
    // added.
    val errorsGson = process.serverState.getConfigDiagnostics(config.configFile.path) ?: return
    val diags = errorsGson.element["body"].asJsonObject["diagnostics"] ?: return
    val fromJson = gson.fromJson(diags, Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
    // Config diagnostics are attributed to the config file itself, using the system-dependent form
    // of its path.
    results.addAll(parseDiagnosticsForFile(FileUtil.toSystemDependentName(config.configFile.path), fromJson, myProject,
                                           getLanguageServiceInfo()))
  }

  private val mainFile: VirtualFile?
    get() = mySettings.mainFilePath.takeUnless { it.isNullOrBlank() }?.let(LocalFileSystem.getInstance()::findFileByPath)

  protected fun skipConfigNotFoundError(file: VirtualFile): Boolean {
    return !StringUtil.isEmpty(mySettings.defaultServiceOptions) ||
           mySettings.useDeprecatedSettings() ||
           mySettings.useMainFile() ||
           !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)
  }

  private fun updateErrorsForCurrentSelectedEditor(file: VirtualFile, results: List<JSAnnotationError>) {
    defaultReporter.logCurrentErrors(file, results)
  }

  private fun showInterpreterError(prevValue: ThreeState) {
    // The error is shown only when canStartProcessState differs from prevValue, so a repeated
    // failure is not logged again.
    if (prevValue != canStartProcessState && myProject.isOpen) {
      StartupManager.getInstance(myProject).runWhenProjectIsInitialized {
        // The work is deferred until the project is initialized, runs on the UI thread, and is
        // dropped if the project is disposed first.
        ApplicationManager.getApplication().invokeLater({
                                                          myToolWindowManager?.logCurrentErrors(
                                                            JSLanguageServiceAnnotationResult.buildError(
                                                              JavaScriptBundle.message("javascript.service.node" +
                                                                                       ".error")),
                                                            mySettings.isRecompileOnChanges || mySettings.useServiceForProjectsWithoutConfig()
                                                          )
                                                          // Restarting the analyzer makes highlighting pick up
                                                          // the new service state.
                                                          DaemonCodeAnalyzer.getInstance(myProject).restart()
                                                        }, myProject.disposed)
      }
    }
  }

  override suspend fun checkServiceQueueAlive(serviceQueue: JSLanguageServiceQueue): Boolean {
    if (!super.checkServiceQueueAlive(serviceQueue)) return false
    val serverState = (serviceQueue as TypeScriptLanguageServiceQueueImpl).serverState
    // The server state is validated under a read action, and only after the base check passes.
    return readAction { serverState.isServiceValid() }
  }
}
