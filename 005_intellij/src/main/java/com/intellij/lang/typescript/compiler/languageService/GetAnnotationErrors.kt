/*
 * Sends one command through the queue and parses its answer into annotation errors for path,
 * returning null when execution or its answer yields nothing.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand

internal suspend fun TypeScriptServerServiceImpl.getAnnotationErrors(process: TypeScriptLanguageServiceQueueImpl,
                                                                     command: JSLanguageServiceCommand, path: String): List<JSAnnotationError>? {
  return process.execute(command)
    ?.answer
    ?.let { parseGetErrorResult(it, path) }
}
