package com.intellij.lang.javascript.service

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lang.lsWidget.LanguageServiceWidgetItem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.text.SemVer
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.future.await

interface JSLanguageService {
  /**
   * This method will be invoked in case when file is opened.
   */
  fun openEditor(file: VirtualFile) {}

  /**
   * This method will be invoked in case when file editor is closed.
   */
  fun closeLastEditor(file: VirtualFile) {}

  /**
   * Requests highlighting of the given [file].
   *
   * Either this method or [highlightSuspending] should be implemented.
   */
  @Deprecated("Use and implement highlightSuspending instead")
  fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? {
    return runBlockingMaybeCancellable {
      // UNDISPATCHED starts the body at once on the calling thread rather than waiting for a
      // dispatch.
      val deferred = async(start = CoroutineStart.UNDISPATCHED) {
        // highlightSuspending requires the read lock, so it runs inside readAction; a null result
        // becomes an empty list.
        readActionWithSuspend {
          highlightSuspending(file)
        } ?: emptyList()
      }
      deferred
    }.asCompletableFuture()
  }

  /**
   * Requests highlighting of the given [file].
   *
   * Either this method or [highlight] should be implemented.
   */
  @RequiresReadLock
  suspend fun highlightSuspending(file: PsiFile): List<JSAnnotationError>? {
    // The job is captured before the blocking call so its completion can be linked to the returned
    // future.
    val currentJob = currentCoroutineContext().job
    // A null future means this service offers no highlighting, and null is passed on.
    val future = blockingContext { highlight(file) } ?: return null
    // The cause is non-null only on cancellation or failure; normal completion leaves the future
    // alone.
    currentJob.invokeOnCompletion {
      if (it != null) {
        future.cancel(true)
      }
    }
    return future.await()
  }

  /**
   * Determines if the service is ready to highlight the [file].
   */
  fun canHighlight(file: PsiFile): Boolean

  /**
   * Determines if the [file] can be highlighted by the service.
   */
  fun isAcceptableForHighlighting(file: PsiFile): Boolean {
    return true
  }

  /**
   * Checks if the [file] is handled by the service.
   */
  fun isAcceptable(file: VirtualFile): Boolean

  /**
   * Checks if the language service can be applied to the [file] if it is the injected file.
   */
  fun supportsInjectedFile(file: PsiFile): Boolean {
    return false
  }

  fun isServiceCreated(): Boolean

  fun getServiceVersion(): SemVer? {
    return null
  }

  fun getServiceFixes(file: PsiFile,
                      element: PsiElement?,
                      result: JSAnnotationError): Collection<IntentionAction> {
    return ContainerUtil.emptyList()
  }

  fun createWidgetItem(currentFile: VirtualFile?): LanguageServiceWidgetItem? {
    return null
  }
}
