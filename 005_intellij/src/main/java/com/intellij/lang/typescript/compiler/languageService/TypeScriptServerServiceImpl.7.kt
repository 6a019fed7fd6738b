package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonObject
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder.LOGGER
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetProjectErrCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.function.Consumer
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.withTimeout
import org.jetbrains.annotations.TestOnly

open class TypeScriptServerServiceImpl(project: Project) : TypeScriptCompilerService(project) {
  private val myPendingChannels: ConcurrentHashMap<VirtualFile, List<Channel<ReceivedDiagnosticInfo>>> = ConcurrentHashMap()

  private suspend fun geterrForProject(file: PsiFile, timeout: Int, path: String): List<JSAnnotationError>? {
    return doGeterr(file, timeout) {
      sendCommand(TypeScriptGetProjectErrCommand(path))
    }
  }

  @TestOnly
  fun testGeterrForFile(file: PsiFile, delay: Int, timeout: Int): CompletableFuture<List<JSAnnotationError>?> =
    runBlockingMaybeCancellable {
      async {
        geterrForTestFile(file, delay, timeout)
      }.asCompletableFuture()
    }

  private suspend fun doGeterr(
    file: PsiFile,
    timeout: Int,
    sendRequest: suspend () -> JSLanguageServiceQueue.CommandResult?,
  ): List<JSAnnotationError>? = withScopedServiceTraceSpan("geterr") {
    // Without a document, return null and send no request.
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return@withScopedServiceTraceSpan null
    // Captured before the request so it matches the document content the request was made for.
    val timestampOnRequest = document.modificationStamp

    // Unlimited capacity lets trySend in receivedDiagnosticInfo always succeed on an open channel
    // without blocking the notifying thread.
    val channel = Channel<ReceivedDiagnosticInfo>(capacity = Channel.UNLIMITED)
    // Register the channel before the request is sent so diagnostics that arrive right after
    // sending are not lost. Each call adds its own channel, so concurrent waiters on one file each
    // get every event. The list is replaced, never mutated, so senders iterate a stable snapshot.
    myPendingChannels.compute(file.virtualFile) { _, list -> (list ?: emptyList()) + channel }
    var cancelCommand: (() -> Unit)? = null
    try {
      try {
        cancelCommand = sendRequest()?.cancelCommand
        // The timeout is in milliseconds. On expiry the timeout exception reaches the catch below
        // and cancels the server command.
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
      channel.close()
      // The channel was added above, so the list is non-null here. Returning null for an empty
      // list removes the file's entry from the map.
      myPendingChannels.compute(file.virtualFile) { _, list ->
        (list!! - channel).takeIf { it.isNotEmpty() }
      }
    }
  }

  fun receivedDiagnosticInfo(file: VirtualFile, kind: DiagnosticEventKind, errors: List<JSAnnotationError>) {
    val info = ReceivedDiagnosticInfo(kind, errors)
    // Files with no waiting request drop the info. Sends to a channel that is already closed fail
    // without throwing.
    myPendingChannels[file]?.forEach { it.trySend(info) }
  }

  protected fun parseGetErrorResult(answer: JSLanguageServiceAnswer, path: String): List<JSAnnotationError> {
    val element = answer.element
    // A missing body means a failed request. An array body holds per-file diagnostics.
    return when (val bodyProperty = element["body"]) {
      null -> {
        processInternalError(element, path)
      }

      else -> if (bodyProperty.isJsonArray) {
        parseDiagnosticsForFile(path, gson.fromJson(bodyProperty, Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics?>::class.java), myProject, languageServiceInfo)
      } else {
        parseAnnotationResult(gson, bodyProperty, myProject, languageServiceInfo)
      }
    }
  }

  private val languageServiceInfo: LanguageServiceInfo?
    get() = serverStateIfStarted?.languageServiceInfo

  protected fun processInternalError(element: JsonObject, path: String): List<JSAnnotationError> {
    val successElement = element["success"]
    val messageElement = element["message"]
    // Only an explicit success=false with a message yields an error. Anything else gives an empty
    // list.
    if (successElement != null && successElement.asBoolean == false && messageElement != null)
    {
      val errorMessage = messageElement.asString
      // Logged errors fail tests, so internal errors surface in tests but only warn in production.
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

  private fun updateImpl(context: JSLanguageServiceUpdateContext): Future<Void>? = withServiceTraceSpan("update") {
    val updFileCommand = getUpdateFilesCommand(context)

    // When no process is running, the result is null and nothing is sent.
    process?.executeNoBlocking(updFileCommand, null) { serviceObject ->
      serviceObject.diagnostics.forEach(Consumer { file ->
        receivedDiagnosticInfo(file.virtualFile, file.diagnosticKind, parseAnnotationResult(gson, file.diagnostics, project, languageServiceInfo))
      })
      serviceObject.configFileDiag.forEach(Consumer { file ->
        receivedDiagnosticInfo(file.virtualFile, file.diagnosticKind, parseAnnotationResult(gson, file.diagnostics, project, languageServiceInfo))
      })
    }
  }

  override suspend fun updateSuspending(context: JSLanguageServiceUpdateContext): Unit = updateSuspendingImpl(context)

  private class ReceivedDiagnosticInfo(
    val kind: DiagnosticEventKind,
    val errors: List<JSAnnotationError>
  )
}
