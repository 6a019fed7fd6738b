/*
 * Turns a clean command into a reload-projects request to the server service. The command's
 * compiler id decides whether every project is reloaded or only one project file.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadProjectsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean

import kotlinx.coroutines.CoroutineScope

internal class SendCleanCommandToCompiler(
    private val command: TypeScriptServiceCommandClean,
    private val serverService: TypeScriptServerServiceImpl,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val compilerId = command.compilerId

        // Both null and whitespace-only ids mean reload everything: an id of "  " sends a bare
        // TypeScriptReloadProjectsCommand with no arguments.
        if (compilerId.isNullOrBlank()) {
            serverService.sendCommand(TypeScriptReloadProjectsCommand())
        } else {
            serverService.sendCommand(
                TypeScriptReloadProjectsCommand(
                    TypeScriptFileWithConfigArgs().apply {
                        // A non-blank id is treated as a file path and becomes the name of the
                        // single project to reload.
                        projectFileName = LocalFilePath.asLocalFilePath(compilerId)
                    }
                )
            )
        }
    }
}
