/*
 * Holds the server service, queue, optional tsconfig, error set and file, and when invoked passes
 * them all to appendGlobalErrors.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.vfs.VirtualFile

import io.opentelemetry.api.trace.Span

internal class PostProcessErrorsCallback(
    private val serverService: TypeScriptServerServiceImpl,
    private val process: TypeScriptLanguageServiceQueueImpl,
    private val config: TypeScriptConfig?,
    private val annotationsWithGlobalErrors: MutableSet<JSAnnotationError>,
    private val file: VirtualFile,
) {
    suspend operator fun invoke(span: Span) {
        // The set is passed as a MutableSet, so this call can change the caller's set; config may
        // be null and is passed on as is.
        serverService.appendGlobalErrors(
            process,
            config,
            annotationsWithGlobalErrors,
            file
        )
    }
}
