/*
 * Produces the final error list for one PSI file by passing its collected errors to the server
 * service's postprocessErrors.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.psi.PsiFile

import io.opentelemetry.api.trace.Span

internal class PostProcessErrorsResult(
    private val serverService: TypeScriptServerServiceImpl,
    private val psiFile: PsiFile,
    private val annotationsWithGlobalErrors: Set<JSAnnotationError>,
) {
    suspend operator fun invoke(span: Span): List<JSAnnotationError> {
        // toList copies the set, so the list follows the set's iteration order and the callee
        // never gets the set itself.
        return serverService.postprocessErrors(
            psiFile,
            annotationsWithGlobalErrors.toList(),
        )
    }
}
