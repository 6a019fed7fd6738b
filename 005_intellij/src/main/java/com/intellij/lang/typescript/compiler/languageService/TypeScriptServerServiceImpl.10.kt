package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.evaluation.JSQuickTypeService
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptTypeRequestKind
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.EmitResult
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.ContainerUtil
import io.opentelemetry.api.trace.Span
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.CompletableFuture
import kotlin.math.min

open class TypeScriptServerServiceImpl(project: Project) : TypeScriptCompilerService(project) {

  private var protocol: JSLanguageServiceProtocol? = null

  companion object {
    private var ourPreventInitializationInTest: Boolean = false

    private var allowedTSConfigsForTypeEvaluation: List<VirtualFile>? = null

    /**
     * Files without a normalized path are skipped. The key is written only when at least one path
     * remains, so an empty result leaves the key absent rather than mapped to an empty list.
     */
    private fun addUrls(key: String, urls: Collection<VirtualFile>, result: MutableMap<String, Any?>) {
      if (urls.isEmpty()) return
      val paths = urls.mapNotNull { file: VirtualFile -> normalizedNameAndPath(file)?.let { path -> LocalFilePath.asLocalFilePath(path) } }
      if (paths.isNotEmpty()) {
        result[key] = paths
      }
    }

    @JvmStatic
    public fun getLastLineStartOffsetFromText(contentToSent: CharSequence, lineCount: Int): Int {
      // Zero lines gives 0. Text ending in '\n' gives its length, because the last line is empty
      // and starts after the text. Otherwise it is the index after the last '\n', e.g. "ab\ncd"
      // gives 3. With no '\n', lastIndexOf returns -1, so the result is 0.
      return if (lineCount == 0) 0
      else if (StringUtil.endsWithChar(contentToSent, '\n')) contentToSent.length
      else StringUtil.lastIndexOf(contentToSent, '\n', 0, contentToSent.length) + 1
    }

    @JvmStatic
    public fun getLineCountForText(contentToSent: CharSequence): Int {
      // Always at least 1: "" gives 1 and "a\nb" gives 2.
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

    private fun getGeterrDelay(psiFile: PsiFile, file: VirtualFile): Int {
      val base = Registry.intValue("typescript.service.geterr.delayMs")
      // With no document the base delay is used, without the size adjustment.
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return base
      val additionalDelayPer1000Lines = if (DialectDetector.isJSX(psiFile))
        Registry.intValue("typescript.service.geterr.additionalDelayPer1000LinesMs.jsx")
      else
        Registry.intValue("typescript.service.geterr.additionalDelayPer1000LinesMs")
      // Worked example: base 200, 50 per 1000 lines, 3000 lines gives 200 + 3000 * 50 / 1000 =
      // 350, then capped at the max delay. Multiplying before dividing keeps partial thousands of
      // lines.
      return min(Registry.intValue("typescript.service.geterr.maxDelayMs"), base + document.lineCount * additionalDelayPer1000Lines / 1000)
    }


    /**
     * Recurses through nested requests of a command set. File objects whose path is not found
     * locally add nothing, and other objects yield an empty list.
     */
    private fun getFilesToUpdateFromServiceObject(obj: JSLanguageServiceObject): List<VirtualFile> {
      if (obj is TypeScriptFileObject) {
        val file = obj.file
        val file1 = file?.let { LocalFileSystem.getInstance().findFileByPath(it.path) }
        return listOfNotNull(file1)
      }
      if (obj is TypeScriptCommandSetRequest) {
        val nestedRequests = obj.nestedRequests
        return nestedRequests.entries.flatMap { getFilesToUpdateFromServiceObject(it.key) }
      }
      else {
        return emptyList<VirtualFile>()
      }
    }

    private fun parseAnnotationResult(gson: Gson,
                                      bodyProperty: JsonElement,
                                      project: Project,
                                      languageServiceInfo: LanguageServiceInfo?): List<JSAnnotationError> {
      // A body that is not a JSON object yields no errors rather than failing to parse.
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
     * A missing queue is treated the same as an invalid one.
     */
    protected fun checkState(process: JSLanguageServiceQueue?): Boolean {
      if (process == null) return false
      return process.isValid
    }

    @TestOnly
    public fun preventInitializationInTest(disposable: Disposable) {
      ourPreventInitializationInTest = true

      // Companion state is shared by all instances; the flag is cleared when the disposable is
      // disposed.
      Disposer.register(disposable) { ourPreventInitializationInTest = false }
    }

    @TestOnly
    public fun requireTSConfigsForTypeEvaluation(disposable: Disposable, vararg configFiles: VirtualFile) {
      allowedTSConfigsForTypeEvaluation = configFiles.toList()

      Disposer.register(disposable) { allowedTSConfigsForTypeEvaluation = null }
    }

    /**
     * Checks only when a list was set and the application is in unit test mode. A null config file
     * is never in the list, so it throws too.
     */
    internal fun assertTSConfigFileAllowedForTypeEvaluation(configFile: VirtualFile?) {
      allowedTSConfigsForTypeEvaluation?.let {
          if (it.indexOf(configFile) < 0 && ApplicationManager.getApplication().isUnitTestMode) {
            throw IllegalStateException("Server is trying to evaluate type using forbidden config file: " + configFile?.path)
          }
        }
    }
  }

  /**
   * Every instance equals every other and they share one hash code, so any two instances count as
   * the same key or element.
   */
  private class TypeScriptCompileUpdater() {
    override fun hashCode(): Int {
      return javaClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other != null && javaClass == other.javaClass
    }
  }

  private class ReceivedDiagnosticInfo(val kind: DiagnosticEventKind, val errors: List<JSAnnotationError>)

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

    override fun getElementType(element: PsiElement, typeRequestKind: TypeScriptTypeRequestKind, virtualFile: VirtualFile, projectFile: VirtualFile?): JSType? {
      // Runs the base lookup inside a quick type context.
      return service<JSQuickTypeService>().passQuickTypeContext {
        super.getElementType(element, typeRequestKind, virtualFile, projectFile)
      }
    }

    /**
     * Without a node std protocol the local path is used as the target path unchanged. Returns
     * null when the file has no normalized path.
     */
    override fun getFilePath(virtualFile: VirtualFile): CompletableFuture<String>? {
      val localPath = normalizedNameAndPath(virtualFile) ?: return null
      val targetPathFuture = (this@TypeScriptServerServiceImpl.protocol as? JSLanguageServiceNodeStdProtocolBase)?.convertLocalPathToTarget(localPath)
      return targetPathFuture ?: CompletableFuture.completedFuture(localPath)
    }

    /**
     * Without a node std protocol this returns null, not a future, when the path is not found
     * locally. With the protocol, the future may complete with null instead.
     */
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
}
