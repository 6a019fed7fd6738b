package com.intellij.lang.javascript.service.highlighting

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.integration.JSAnnotationRangeError
import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.problems.WolfTheProblemSolver
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

/** Turns a language service's errors into the editor's highlights, with the fixes the service offers. */
object JSLanguageServiceAnnotationProvider {
  /** The service's fixes for each of [serviceErrors] (the IDE's problems), at the error's element. */
  fun runIdeInspections(file: PsiFile, serviceErrors: List<JSAnnotationError>, service: JSLanguageService,
                        pass: JSLanguageServiceHighlightingPass): List<JSLanguageServiceQuickFixProvider.JSLanguageServiceQuickFix> {
    // Without a document no offsets can be computed, so no error gets fixes.
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return emptyList()
    return serviceErrors.map { error ->
      val element = range(document, error)?.let { file.findElementAt(it.startOffset) }
      JSLanguageServiceQuickFixProvider.JSLanguageServiceQuickFix(error, service.getServiceFixes(file, element, error))
    }
  }

  /** One highlight an error (by its category), with the fixes [ideProblems] found for it. */
  fun convertToHighlightingInfos(file: PsiFile, serviceErrors: List<JSAnnotationError>,
                                 ideProblems: List<JSLanguageServiceQuickFixProvider.JSLanguageServiceQuickFix>,
                                 service: JSLanguageService): List<HighlightInfo> {
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file) ?: return emptyList()
    // Errors whose line lies outside the document are dropped instead of failing the whole list.
    return serviceErrors.mapNotNull { error ->
      val type = when (error.category) {
        "error" -> HighlightInfoType.ERROR
        "warning" -> HighlightInfoType.WARNING
        else -> HighlightInfoType.INFORMATION
      }
      val builder = HighlightInfo.newHighlightInfo(type).description(error.description).range(range(document, error) ?: return@mapNotNull null)
      // Fixes are matched by equals on the error, so [ideProblems] must come from the same error
      // objects or equal ones; equal errors share their fixes.
      ideProblems.filter { it.error == error }.flatMap { it.fixes }.forEach { builder.registerFix(it) }
      builder.create()
    }
  }

  /** Marks the file as a problem file of [serviceName] while it has errors. */
  fun updateWolfTheProblemSolver(file: PsiFile, serviceName: String, infos: List<HighlightInfo>) {
    val solver = WolfTheProblemSolver.getInstance(file.project)
    // Only ERROR highlights mark the file; warnings alone clear this source's mark.
    if (infos.any { it.type == HighlightInfoType.ERROR }) solver.reportProblemsFromExternalSource(file.virtualFile, serviceName)
    else solver.clearProblemsFromExternalSource(file.virtualFile, serviceName)
  }

  /** The error's range in [document]: from its line and column to its end (the end of the word when it has none). */
  private fun range(document: Document, error: JSAnnotationError): TextRange? {
    // Lines are 0-based; a line outside the document gives no range.
    if (error.line < 0 || error.line >= document.lineCount) return null
    // A negative column counts as 0; the offset is capped at the document's end, not the line's
    // end.
    val start = (document.getLineStartOffset(error.line) + error.column.coerceAtLeast(0)).coerceAtMost(document.textLength)
    // The error's own end is used only when its end line lies inside the document; otherwise the
    // range runs to the end of the word at start.
    val end = if (error is JSAnnotationRangeError && error.endLine >= 0 && error.endLine < document.lineCount)
      document.getLineStartOffset(error.endLine) + error.endColumn.coerceAtLeast(0)
    else generateSequence(start) { it + 1 }.first { it >= document.textLength || !document.charsSequence[it].isLetterOrDigit() }
    // An end before start collapses to an empty range at start.
    return TextRange(start, end.coerceIn(start, document.textLength))
  }
}
