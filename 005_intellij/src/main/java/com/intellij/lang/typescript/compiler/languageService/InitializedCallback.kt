/*
 * Runs the startup sequence for a TypeScript server queue. It configures the queue, then sends the
 * code-fix state, a fake file, the inferred-project compiler options and the default options
 * project, and finally the initial open-file commands, all in this order through the same queue.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.openapi.application.readAction

import io.opentelemetry.api.trace.Span

internal class InitializedCallback(
    private val serverService: TypeScriptServerServiceImpl,
    private val queue: JSLanguageServiceQueue
) {
    suspend operator fun invoke(span: Span) {

        serverService.initiallyConfigure(queue)

        TypeScriptServerServiceImpl.sendUpdateCodeFixesState(queue)
        TypeScriptServerServiceImpl.sendOpenFakeFile(queue)
        serverService.sendSetCompilerOptionsForInferredProjects(queue, restartCodeAnalyzer = false)

        serverService.sendDefaultOptionProject(queue)

        // The open commands are built inside readAction so the IDE model is read under the read
        // lock; the send below runs after that lock is released.
        val openCommands = readAction {
            serverService.getInitialOpenCommands()
        }

        TypeScriptServerServiceImpl.sendInitialOpenState(
            queue,
            openCommands
        )

    }
}
