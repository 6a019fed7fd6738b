/*
 * Shows a JavaScript language service's errors together with IDE inspection results as editor
 * highlights. The pass asks the service for errors, then runs the inspections on a project-level
 * coroutine scope. It waits up to 250 ms for them; if time runs out, it shows the service errors
 * first and repaints once the inspections finish. All highlighting happens during collection, and
 * each update replaces the highlighters across the whole file.
 */
package com.intellij.lang.javascript.service.highlighting

import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.codeInsight.daemon.impl.ProgressableTextEditorHighlightingPass
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

class JSLanguageServiceHighlightingPass(
  project: Project,
  private val myLanguageService: JSLanguageService?,
  private val myFile: PsiFile,
  editor: Editor,
  private val myServiceName: String,
) :
  ProgressableTextEditorHighlightingPass(project, editor.document, JavaScriptBundle.message("service.highlighting.progress", myServiceName),
                                         myFile, editor, TextRange(0, editor.document.textLength), false, null) {

  /**
   * Project-level service whose injected scope runs the inspection job, apart from the blocking
   * calls that wait on it.
   */
  @Service(Service.Level.PROJECT)
  private class JSLanguageServiceHighlightingPassCoroutineScope(
    private val cs: CoroutineScope,
  ) : CoroutineScope by cs

  @RequiresReadLock
  override fun collectInformationWithProgress(progress: ProgressIndicator) {
    // With no usable service, stale results are cleared: the problem solver gets an empty list and
    // highlighters over the whole file are replaced by none.
    if (myLanguageService == null || !needProcessHighlight()) {
      JSLanguageServiceAnnotationProvider.updateWolfTheProblemSolver(myFile, myServiceName, emptyList())

      BackgroundUpdateHighlightersUtil.setHighlightersToEditor(
        /* project = */ myProject,
        /* file = */ myFile,
        /* document = */ myDocument,
        0,
        myFile.textLength,
        emptyList(),
        getId()
      )
      return
    }

    // A null result from the service ends the pass without touching the existing highlights.
    val serviceErrors = runBlockingCancellable {
      myLanguageService.highlightSuspending(myFile)
    } ?: return

    // launch a coroutine to compute IDE problems
    val cs = myProject.service<JSLanguageServiceHighlightingPassCoroutineScope>()
    val inspectionsJob = cs.async {
      readAction {
        JSLanguageServiceAnnotationProvider.runIdeInspections(myFile, serviceErrors, myLanguageService, this@JSLanguageServiceHighlightingPass)
      }
    }

    try {
      // A timeout raises a CancellationException subclass, which is caught here together with real
      // cancellation.
      val ideProblems = try {
        runBlockingCancellable {
          // bring results on display faster
          withTimeout(250) {
            inspectionsJob.await()
          }
        }
      }
      catch (e: CancellationException) {
        // This rethrows if the pass itself was cancelled, so only the timeout goes on.
        ProgressManager.checkCanceled()

        // Service errors are shown at once; the awaited inspection result then becomes ideProblems
        // for the second update.
        updateEditor(serviceErrors, emptyList())

        // wait for the remaining inspection results
        runBlockingCancellable {
          inspectionsJob.await()
        }
      }
      updateEditor(serviceErrors, ideProblems)
    }
    finally {
      // Stops the inspection job if the pass was cancelled or failed before it finished, so it
      // does not keep running on the project scope.
      if (!inspectionsJob.isCompleted) inspectionsJob.cancel()
    }
  }

  private fun updateEditor(
    serviceErrors: List<JSAnnotationError>,
    ideProblems: List<JSLanguageServiceQuickFixProvider.JSLanguageServiceQuickFix>,
  ) {
    // myLanguageService is non-null here, because this method is reached only after the null check
    // in collectInformationWithProgress.
    val infos = JSLanguageServiceAnnotationProvider.convertToHighlightingInfos(
      myFile, serviceErrors, ideProblems, checkNotNull(myLanguageService)
    )
    JSLanguageServiceAnnotationProvider.updateWolfTheProblemSolver(myFile, myServiceName, infos)
    BackgroundUpdateHighlightersUtil.setHighlightersToEditor(
      /* project = */ myProject,
      /* file = */ myFile,
      /* document = */ myDocument,
      0,
      myFile.textLength,
      infos,
      getId()
    )
  }

  override fun applyInformationWithProgress() {}

  /**
   * Returns true only when the service accepts the file's virtual file and reports that it can
   * highlight the file.
   */
  private fun needProcessHighlight(): Boolean {
    if (myLanguageService != null) {
      val vFile = myFile.virtualFile
      if (myLanguageService.isAcceptable(vFile) && myLanguageService.canHighlight(myFile)) {
        return true
      }
    }
    return false
  }

}
