package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer
import com.intellij.lang.javascript.service.futureWithServiceTraceSpan
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptLanguageServiceFixSet
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptSuppressByCommentFix
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ProjectInfoRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.ProjectInfoRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.StatusCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.StatusResponseBody
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptProjectInfoResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptStatusResponse
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.util.concurrent.CompletableFuture

open class TypeScriptServerServiceImpl(settings: TypeScriptCompilerSettings,
                                       private val myQuickFixCache: JSLanguageServiceFileCommandCache) : TypeScriptCompilerService(settings) {
  @JvmField
  protected val mySettings: TypeScriptCompilerSettings = settings

  /**
   * Returns null when there is no process, the state check fails, or the status reply is missing
   * or unparsable.
   */
  private suspend fun compileProjectSuspending(config: VirtualFile): JSLanguageServiceResultContainer? {
    val languageServiceProcess: TypeScriptLanguageServiceQueueImpl = this.getTypeScriptProcess() ?: return null
    if (!checkState(languageServiceProcess)) {
      return null
    }

    val state: TypeScriptServerState = languageServiceProcess.serverState
    // The config is marked compiled before any command is sent, so it stays marked even if a later
    // step returns null.
    state.setProjectCompiled(config.path)

    // Changed files are pushed to the server before the status query, so both compile paths see
    // current file contents.
    setUpdateForVfsChangedFiles(languageServiceProcess)

    val statusContainer = languageServiceProcess.execute(StatusCommand())
    if (statusContainer == null) return null

    val statusAnswer: JSLanguageServiceAnswer = statusContainer.answer ?: return null
    val statusResponse: TypeScriptStatusResponse? = gson.fromJson(statusAnswer.element, TypeScriptStatusResponse::class.java)
    if (statusResponse == null) {
      return null
    }
    val body: StatusResponseBody? = statusResponse.body
    // A missing status body counts the same as no compile override.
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
        // Files are compiled one after another, and a file that yields no result is left out of
        // the composed container.
        val result = compileFileSuspending(file, true)
        if (result != null) {
          results.add(result)
        }
      }
      return JSLanguageServiceResultContainer.compose(results)
    }
    else {
      val args = TypeScriptCompileFileArgs()
      args.richResponse = true
      args.forced = true
      val normalizedNameAndPath = normalizedNameAndPath(config)
      // If the config path cannot be normalized, the project file name stays null.
      args.projectFileName = if (normalizedNameAndPath != null) LocalFilePath.asLocalFilePath(normalizedNameAndPath) else null

      val compileCommand = TypeScriptCompileCommand(args)
      val answerContainer = languageServiceProcess.execute(compileCommand)
      if (answerContainer == null) return null

      val answer = answerContainer.answer
      if (answer == null) return null

      val result = processCompileResults(answer)
      return result
    }
  }

  fun getProjectInfo(config: VirtualFile?, file: VirtualFile?): CompletableFuture<TypeScriptProjectInfoResponse?>? {
    return futureWithServiceTraceSpan<TypeScriptProjectInfoResponse?>(this, "getProjectInfo", myLifecycleSpan) {
      val process = this@TypeScriptServerServiceImpl.tsProcess
      // The future completes with null instead of failing when there is no process or the state
      // check fails.
      if (process == null || !checkState(process)) return@futureWithServiceTraceSpan null

      val args = ProjectInfoRequestArgs()
      val normalizedNameAndPath = if (file == null) null else normalizedNameAndPath(file)
      args.file = if (normalizedNameAndPath != null) LocalFilePath.asLocalFilePath(normalizedNameAndPath) else null
      val normalizedNameAndPath1 = if (config == null) null else normalizedNameAndPath(config)
      args.projectFileName = if (normalizedNameAndPath1 != null) LocalFilePath.asLocalFilePath(normalizedNameAndPath1) else null
      // Asks the server to include the list of file names in the project info response.
      args.needFileNameList = true
      val projectInfoRequest = ProjectInfoRequest(args)
      return@futureWithServiceTraceSpan sendCommand<TypeScriptProjectInfoResponse?>(projectInfoRequest, JSLanguageServiceCommandProcessor { _: JSLanguageServiceObject, answer: JSLanguageServiceAnswer ->
        gson.fromJson(answer.element, TypeScriptProjectInfoResponse::class.java)
      })
    }
  }

  override fun closeLastEditor(file: VirtualFile) {
    withServiceTraceSpan<Unit>(this, "closeLastEditor", myLifecycleSpan) {
      if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) {
        return@withServiceTraceSpan
      }
      if (!isServiceCreated) return@withServiceTraceSpan
      // A file disabled by context is still processed, but only in unit test mode and only when
      // the service use state is not DO_NOT_USE.
      if (isDisabledByContext(file)) {
        val application = ApplicationManager.getApplication()
        if (!application.isUnitTestMode() || TypeScriptLanguageServiceUtil.ourUseService == TypeScriptLanguageServiceUtil.TypeScriptUseServiceState.DO_NOT_USE) {
          return@withServiceTraceSpan
        }
      }

      // When a main file is configured, closing its editor never sends a close command for it.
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

      val process = getProcess()
      if (process != null) {
        // The close command is sent without waiting for a reply, and nothing is sent when there is
        // no process.
        process.executeNoBlocking(command)
      }
    }
  }

  override fun getServiceFixes(file: PsiFile, element: PsiElement?, result: JSAnnotationError): Collection<IntentionAction> {
    return withServiceTraceSpan<Collection<IntentionAction>>(this, "getServiceFixes", myLifecycleSpan) {
      if (result !is TypeScriptLanguageServiceAnnotationResult) {
        return@withServiceTraceSpan emptyList()
      }

      val code = result.getErrorCode()
      // An error code of -1 carries no code to look fixes up by, so no actions are offered.
      if (code == -1) return@withServiceTraceSpan emptyList()

      val process = this@TypeScriptServerServiceImpl.tsProcess
      // With no running process this set is empty, so every compiler error takes the suppress-only
      // branch below.
      val tsCompilerCodesErrorCodes = process?.serverState?.getErrorCodeFixes() ?: emptySet()
      val isSuggestion = "suggestion" == result.getCategory()
      val isTSCompilerError = isTSCompilerError(result)
      // A compiler error whose code the server does not list among its fixable codes, or a file
      // without a virtual file, gets only the suppress-by-comment action, and suggestions get
      // nothing at all.
      if ((!tsCompilerCodesErrorCodes.contains(code.toString()) && isTSCompilerError) || file.getVirtualFile() == null) {
        return@withServiceTraceSpan if (isSuggestion) emptyList() else listOfNotNull(getSuppressAction(element))
      }

      val set = createFixSet(file, myQuickFixCache, result)
      val resultActions = ArrayList<IntentionAction>(set.getFixes())
      // The suppress action is appended after the server's own fixes, and only for compiler errors
      // that are not suggestions.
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
   * Subclasses can override this to build a different fix set. The last constructor argument is
   * always null here.
   */
  protected open fun createFixSet(file: PsiFile, cache: JSLanguageServiceFileCommandCache, typescriptResult: TypeScriptLanguageServiceAnnotationResult): TypeScriptLanguageServiceFixSet {
    return TypeScriptLanguageServiceFixSet(file.getProject(), cache, file.getVirtualFile(), typescriptResult, null)
  }

  private fun getSuppressAction(element: PsiElement?): TypeScriptSuppressByCommentFix? {
    if (element != null) {
      val holderClass: Class<*> = JSInspectionSuppressor.getHolderClass(element)
      // This is an unchecked cast of the holder class to a PsiElement subtype.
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
      if (!isServiceCreated) return@withServiceTraceSpan
      // The same context rule as when closing an editor: a disabled file proceeds only in unit
      // test mode.
      if (isDisabledByContext(file)) {
        val application = ApplicationManager.getApplication()
        if (!application.isUnitTestMode() || TypeScriptLanguageServiceUtil.ourUseService == TypeScriptLanguageServiceUtil.TypeScriptUseServiceState.DO_NOT_USE) {
          return@withServiceTraceSpan
        }
      }
      val command = createOpenEditorCommand(file)
      if (command == null) return@withServiceTraceSpan

      val process = tsProcess
      if (process == null) return@withServiceTraceSpan

      // The reply is handed to openEditorLambda together with the file, and the caller does not
      // wait for it.
      process.executeNoBlocking(command, null) { obj: JSLanguageServiceObject -> openEditorLambda(file, obj) }
    }
  }
}
