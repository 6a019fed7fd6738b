package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSFileHighlightingInfo
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.coroutineScope

open class TypeScriptServerServiceImpl(project: Project) : TypeScriptCompilerService(project) {

  @JvmField
  protected val mySettings: TypeScriptCompilerSettings = TypeScriptCompilerSettings.getSettings(project)

  /**
   * This hook runs after the update and before errors are requested. By default it does nothing.
   */
  protected open suspend fun beforeGetErrors(file: VirtualFile) {}

  private fun processCompileResults(answer: JSLanguageServiceAnswer): JSLanguageServiceResultContainer {
    val element = answer.element
    val jsonBody = element.get("body")
    // A missing or non-object body yields the empty container. Missing file arrays become empty
    // lists.
    if (jsonBody != null && jsonBody.isJsonObject) {
      val responseBody = jsonBody.asJsonObject
      val emittedFileNames =
        if (responseBody.has("generatedFiles")) TypeScriptCompilerConfigUtil.jsonArrayToStringArray(
          responseBody.getAsJsonArray("generatedFiles")
        ) else listOf()

      if (emittedFileNames.isNotEmpty()) {
        // Emitted files are refreshed before the errors are parsed.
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

  protected open fun isGeterrSupported(psiFile: PsiFile): Boolean {
    return true
  }

  internal suspend fun updateFilesAndGetAnnotations(
    psiFile: PsiFile,
    file: VirtualFile,
    path: String,
    info: JSFileHighlightingInfo,
    config: TypeScriptConfig?
  ): List<JSAnnotationError>? {
    // A missing process returns null here, but postProcessErrors returns an empty list in the same
    // case.
    val currentProcess = getTypeScriptProcess() ?: return null
    // This is read once, before the update and hook run. That single value picks the branch below.
    val hasErrors = isShowProjectErrors()
    updateSuspending(info.updateContext)
    withScopedServiceTraceSpan(this, "beforeGetErrors") {
      beforeGetErrors(file)
    }
    // geterr is used only if the subclass allows it and the registry flag is on. Otherwise one
    // command per file is sent, and an empty command list returns null.
    val geterrEnabled = isGeterrSupported(psiFile) && Registry.`is`("typescript.service.geterr.enabled")

    if (!geterrEnabled) {
      val commands = createGetErrCommand(psiFile, path)
      if (commands.isEmpty()) return null

      return coroutineScope {
        updateCommandsBlock(commands, currentProcess, this@TypeScriptServerServiceImpl, path)
      }
    }

    val timeout: Int = Registry.intValue("typescript.service.geterr.timeoutMs")
    if (!hasErrors) {
      val delay = getGeterrDelay(psiFile, file)
      return geterrForFile(psiFile, delay, timeout)
    }

    // project errors are owned by the tsconfig file, or by the file itself when there is none
    val owner = config?.configFile?.let { normalizedNameAndPath(it) } ?: path
    // The owner is set before project diagnostics are requested, with null in place of errors.
    // postProcessErrors later sets the same owner again with the forced errors.
    currentProcess.serverState.forceProjectOwner(owner, null)
    return geterrForProject(psiFile, timeout, path)
  }

  internal suspend fun postProcessErrors(
    psiFile: PsiFile,
    file: VirtualFile,
    path: String,
    annotations: List<JSAnnotationError>,
    config: TypeScriptConfig?
  ): List<JSAnnotationError>? {
    val currentProcess = getTypeScriptProcess() ?: return emptyList()
    // Using a set drops duplicate annotations before the global errors are appended into it.
    val annotationsWithGlobalErrors = annotations.toMutableSet()

    withScopedServiceTraceSpan(this, "appendGlobalErrors") {
      appendGlobalErrorsBlock(this@TypeScriptServerServiceImpl, currentProcess, config, annotationsWithGlobalErrors, file)
    }
    val errors = withScopedServiceTraceSpan(this, "postProcessErrors") {
      postProcessErrorsBlock(this@TypeScriptServerServiceImpl, psiFile, annotationsWithGlobalErrors)
    }

    // The selected editor is refreshed only when the process passes checkState and project-wide
    // errors are off.
    if (checkState(currentProcess) && !isShowProjectErrors()) {
      updateErrorsForCurrentSelectedEditor(file, errors)
    }
    if (!isShowProjectErrors()) {
      // When project errors are hidden, the owner is cleared and given an empty list rather than
      // null.
      currentProcess.serverState.forceProjectOwner(null, listOf())
      return errors
    }

    val errorsForce = mutableListOf<JSAnnotationError>()
    withScopedServiceTraceSpan(this, "appendGlobalErrors") {
      appendForceErrorsBlock(this@TypeScriptServerServiceImpl, currentProcess, config, errorsForce, file)
    }
    val owner = config?.configFile?.let { normalizedNameAndPath(it) } ?: path
    currentProcess.serverState.forceProjectOwner(owner, errorsForce)
    return errors
  }

  /**
   * A missing tool-window flag counts as not shown. Unit test mode always passes this check if the
   * setting is on.
   */
  protected fun isShowProjectErrors(): Boolean =
    mySettings.isShowAllProjectErrors && (ApplicationManager.getApplication().isUnitTestMode
      || java.lang.Boolean.TRUE == myProject.getUserData(TypeScriptServiceProjectErrors.TOOL_WINDOW_IS_SHOWN)
        || TypeScriptCompilerSettings.isTypeScriptToolWindowEnable())

  @RequiresReadLock
  protected open fun postprocessErrors(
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
}
