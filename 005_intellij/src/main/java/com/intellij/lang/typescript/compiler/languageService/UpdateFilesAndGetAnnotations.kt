/*
 * Runs every command through getAnnotationErrors concurrently and joins the resulting error lists
 * in command order.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * If any call throws, coroutineScope cancels the others and rethrows, so no partial list is
 * returned. An empty commands collection yields an empty list.
 */
internal suspend fun TypeScriptServerServiceImpl.updateFilesAndGetAnnotations(commands: Collection<JSLanguageServiceCommand>,
                                                                              process: TypeScriptLanguageServiceQueueImpl,
                                                                              path: String): List<JSAnnotationError> = coroutineScope {
    // commands are sent concurrently; missing answers contribute no errors
    val errors = commands.map { command -> async { getAnnotationErrors(process, command, path) } }
      .awaitAll().flatMap { it ?: emptyList() }
    errors
}
