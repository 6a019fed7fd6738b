package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor
import com.intellij.lang.javascript.service.JSLanguageServiceInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceToolWindowInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand
import com.intellij.lang.typescript.compiler.ui.TypeScriptConfigurable
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lang.lsWidget.LanguageServiceWidgetItem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock

import icons.JavaScriptCoreIcons
import icons.JavaScriptLanguageIcons
import java.util.function.Predicate

import kotlinx.coroutines.Deferred

import org.jetbrains.annotations.Contract

open class TypeScriptServerServiceImpl(project: Project) : TypeScriptCompilerService(project) {

  private val toolWindowManager: JSLanguageServiceToolWindowManager? = null

  private val processConnector: JSLanguageServiceQueue.ProcessConnector? = null

  override fun getCompletionMergeStrategy(parameters: CompletionParameters,
                                          file: PsiFile,
                                          context: PsiElement): TypeScriptService.CompletionMergeStrategy {
    return if (checkCanUseService()) TypeScriptLanguageServiceUtil.getCompletionMergeStrategy(parameters, file, context)
    else TypeScriptService.CompletionMergeStrategy.NON
  }

  override fun canUseServiceForNavigation(place: PsiElement): Boolean {
    if (!super.canUseServiceForNavigation(place)) return false

    // Navigation may be requested on a bare token, so the checks below look at its enclosing
    // element instead.
    val finalPlace = when (place) {
      is LeafElement -> place.parent
      else -> place
    }

    // The service is used for navigation only where the IDE's own resolution gives nothing usable.
    // Any other element kind keeps local navigation.
    val isOk = when {
      finalPlace is PsiPolyVariantReference -> {
        val resolved = finalPlace.multiResolve(false)
        // An empty result, or a result marked as too many candidates, both count as unresolved.
        resolved.isEmpty() || JSResolveResult.isTooManyCandidatesResult(resolved)
      }
      finalPlace is ES6FromClause -> finalPlace.resolveReferencedElements().isEmpty()

      // Only a JSX attribute whose reference exists but resolves to nothing qualifies. An
      // attribute with no reference at all does not.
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

  @RequiresReadLock
  override fun createUpdateContext(contextFile: VirtualFile?,
                                   configFile: VirtualFile?): JSLanguageServiceUpdateContext {
    return withServiceTraceSpan("createUpdateContext") {
      ThreadingAssertions.assertReadAccess()
      // Without a context file there is no config to consult, so only the service's usual
      // acceptability check applies.
      val condition: Predicate<VirtualFile> = if (contextFile == null) {
        Predicate { file ->
          this.isAcceptable(file)
        }
      }
      else {
        // An explicitly given config file wins. Otherwise the config that governs the context file
        // is looked up.
        val tsConfig = TypeScriptConfigService.Provider.parseConfigFile(myProject, configFile)
                       ?: TypeScriptConfigUtil.getConfigForFile(myProject, contextFile)

        // With resolveJsonModule on, a .json file is included only if that config's import graph
        // reaches it. Other .json files still fall through to isAcceptable.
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

  override suspend fun terminateStartedProcessUnderLock() {
    val toolWindowManagerLocal = toolWindowManager
    // Disconnecting first keeps further output of the dying process from reaching the tool window.
    if (processConnector != null) {
      processConnector!!.disconnectFromProcessHandler(false)
      val service = getProcessIfCreated()
      if (toolWindowManagerLocal != null && service != null) {
        // Old errors are cleared only if the process actually got to STARTED.
        if (service.state === JSLanguageServiceExecutor.State.STARTED) {
          toolWindowManagerLocal.cleanErrorsPanel()
        }
      }
    }
    if (toolWindowManagerLocal != null) {
      toolWindowManagerLocal.partiallyResetToolWindow()
    }
    // The tool window is reinitialised only after the base class has terminated the process.
    super.terminateStartedProcessUnderLock()

    initToolWindow()
  }

  override fun createDefaultReporter(): JSLanguageServiceInfoReporter {
    val toolWindowManagerLocal = toolWindowManager
    if (toolWindowManagerLocal != null) {
      // When a tool window manager exists, service info goes to its panel instead of the default
      // reporter.
      return JSLanguageServiceToolWindowInfoReporter(myProject, getProcessName(), toolWindowManagerLocal, false)
    }
    return super.createDefaultReporter()
  }

  private fun isInitialOpenFile(file: VirtualFile): Boolean {
    return isAcceptable(file)
  }

  private fun openEditorAddToQueue(file: VirtualFile, info: JSLanguageServiceObject) {
    addToCompileQueueWithUpdate(listOf(file))
  }

  private fun updateFromServiceObject(info: JSLanguageServiceObject) {
    if (!isEnabled()) {
      return
    }
    val updateFiles = getFilesToUpdateFromServiceObject(info)
    // An update with no affected files, or with recompile-on-change turned off, queues nothing.
    if (updateFiles.isNotEmpty() && isReCompileOnChanges()) {
      addToCompileQueueWithUpdate(updateFiles)
    }
  }

  private fun updateSuspendingFromServiceObject(info: JSLanguageServiceObject) {
    if (!isEnabled()) {
      return
    }
    val updateFiles = getFilesToUpdateFromServiceObject(info)
    if (updateFiles.isNotEmpty() && isReCompileOnChanges()) {
      addToCompileQueueWithUpdate(updateFiles)
    }
  }

  private fun findFileByPathOrNull(path: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(path)

  companion object {
    private fun setUpdateForVfsChangedFiles(process: TypeScriptLanguageServiceQueueImpl) {
      val files = process.getServerState().changedContentFiles
      for (file in files) {
        // Each file whose content changed gets its own reload command. The commands are sent
        // without waiting for replies.
        process.executeNoBlocking(TypeScriptReloadFileCommand(file))
      }
    }

    private fun isTSCompilerError(error: TypeScriptLanguageServiceAnnotationResult): Boolean {
      // Every error not tagged "tslint" counts as a compiler error, including one with no source.
      return !StringUtil.equals(error.source, "tslint")
    }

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
      // Yields null for other queue types, and also when checkState rejects the process.
      return if (process is TypeScriptLanguageServiceQueueImpl && checkState(process)) process.getServerState() else null
    }

    fun expandUrls(tsConfig: TypeScriptConfig): Map<String, Any> {
      val options = tsConfig.getRawCompilerOptions()
      // An empty option map is returned as is, without building a new one.
      if (options.isEmpty()) {
        return options
      }

      val result: MutableMap<String, Any> = HashMap<String, Any>()

      // "composite" and "lib" are dropped. Path options are replaced by local file paths. Any
      // other option whose value is null is left out.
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

    private fun addUrl(key: String, url: VirtualFile?, result: MutableMap<String, Any>) {
      // If the file is unknown, the key is omitted rather than passed with its raw value. For
      // example, a baseUrl that does not resolve to a file never reaches the server.
      val path = url?.let { normalizedNameAndPath(it) }?.let { LocalFilePath.asLocalFilePath(it) }
      if (path != null) {
        result[key] = path
      }
    }
  }
}
