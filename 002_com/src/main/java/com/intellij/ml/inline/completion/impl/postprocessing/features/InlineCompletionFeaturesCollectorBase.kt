package com.intellij.ml.inline.completion.impl.postprocessing.features

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Abstraction for collecting features
 *
 */
internal abstract class InlineCompletionFeaturesCollectorBase {
  fun countLibraries(resolveTimeout: Long, imports: Collection<PsiElement>, project: Project): Int? = runBlockingCancellable {
    // On timeout the whole count is dropped and null is returned, so a partial count over the
    // imports resolved so far is never reported.
    val libraryImportCount = withTimeoutOrNull(resolveTimeout) {
      imports.count { statement ->
        checkCanceled()
        blockingContext {
          // During indexing resolution is unavailable, so each import is treated as not from a
          // library rather than as unresolved.
          if (DumbService.isDumb(statement.project)) return@blockingContext false

          // Imports whose target cannot be resolved are counted as library imports
          val importTarget = getImportTarget(statement) ?: return@blockingContext true
          importTarget.isFromThirdPartyLibrary(project)
        }
      }
    }
    if (libraryImportCount == null) {
      LOG.debug { "Could not find library imports in $resolveTimeout ms" }
    }
    libraryImportCount
  }

  fun getReceiverClassElement(resolveTimeout: Long, element: PsiElement): PsiElement? = runBlockingCancellable {
    val receiverClassElement = withTimeoutOrNull(resolveTimeout) {
      // coroutineToIndicator lets the blocking resolution see cancellation from the timeout;
      // without it the timeout could not interrupt resolution.
      coroutineToIndicator { doGetReceiverClassElement(element) }
    }
    // Null here means either a timeout or that no receiver class was found; both produce this
    // message.
    if (receiverClassElement == null) {
      LOG.debug { "Could not resolve receiver class in $resolveTimeout ms" }
    }
    receiverClassElement
  }

  /** The declaration an import statement brings in; null when it resolves to nothing. */
  protected abstract fun getImportTarget(statement: PsiElement): PsiElement?

  /** The class of the receiver of a call at [element]; null when there is none. */
  protected abstract fun doGetReceiverClassElement(element: PsiElement): PsiElement?

  /** Whether the element comes from outside the project's folder: a library. */
  private fun PsiElement.isFromThirdPartyLibrary(project: Project): Boolean {
    val path = containingFile?.virtualFile?.path ?: return false
    val base = project.basePath ?: return true
    return !path.startsWith("$base/")
  }

  private companion object {
    val LOG = logger<InlineCompletionFeaturesCollectorBase>()
  }
}
