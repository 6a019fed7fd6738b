/*
 * Opens the project's default options config as an external project on the language service queue,
 * or does nothing when that config or its normalized name and path is missing.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenExternalProjectRequest
import com.intellij.openapi.application.readAction

import io.opentelemetry.api.trace.Span

internal class SendDefaultOptionProject(
    private val queue: JSLanguageServiceQueue,
    private val serverService: TypeScriptServerServiceImpl,
) {
    suspend operator fun invoke(span: Span): JSLanguageServiceQueue.CommandResult? {
        // Both lookups run under the read lock. A null from either step ends the block with null,
        // which then returns null without sending anything.
        val command = readAction {
            val defaultOptionsConfig = TypeScriptLanguageServiceUtil
                .getDefaultOptionsConfig(serverService.myProject) ?: return@readAction null
            val projectNameAndPath = JSLanguageServiceUtil.normalizeNameAndPath(defaultOptionsConfig) ?: return@readAction null
            TypeScriptOpenExternalProjectRequest(projectNameAndPath)
        } ?: return null

        // Runs outside the read action and returns whatever result the queue gives for the
        // request.
        return queue.execute(command)
    }
}
