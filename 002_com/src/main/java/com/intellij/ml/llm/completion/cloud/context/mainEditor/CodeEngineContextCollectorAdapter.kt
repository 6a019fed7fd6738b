/*
 * Turns a code-engine context collection strategy into a ContextCollector. collect builds a
 * strategy for each request through the abstract createStrategy, then resolves the request's file
 * to a virtual path. It runs the strategy at the caret offset under the language's timeout and
 * maps each result into a ContextItem that carries a project-relative file path. When no virtual
 * path can be resolved, collect returns an empty flow.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import com.intellij.ml.llm.codeEngine.IJVirtualPath
import com.intellij.ml.llm.codeEngine.toVirtualPath
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.projectFilePath
import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

abstract class CodeEngineContextCollectorAdapter : ContextCollector {

    abstract suspend fun createStrategy(request: CloudCompletionRequest): ContextCollectionStrategy<IJVirtualPath>

    private fun getVirtualPath(request: CloudCompletionRequest): IJVirtualPath? {
        // runCatching turns any exception thrown while reading the virtual file into null, so
        // collect then ends with an empty flow.
        val virtualFile = runCatching { request.parameters.file.virtualFile }.getOrNull()
        return virtualFile?.toVirtualPath()
    }

    override suspend fun collect(request: CloudCompletionRequest): Flow<ContextItem> {
        val strategy = createStrategy(request)
        val path = getVirtualPath(request) ?: return emptyFlow()
        val languageSettings = request.languageKit.languageSettings
        // n is set to Integer.MAX_VALUE, so only the language's contextCollectionTimeout bounds
        // how much context is gathered.
        return strategy.collectContext(
            path = path,
            offset = request.parameters.offset,
            n = Integer.MAX_VALUE,
            timeout = languageSettings.contextCollectionTimeout,
        ).asFlow().map {
            ContextItem(
                origin = it.origin,
                name = it.type.name,
                filepath = it.path.projectFilePath(request.project),
                content = it.content,
            )
        }
    }

    /**
     * Real paths go through the shared projectFilePath helper on their file, while Ephemeral paths
     * have the project base path stripped as text.
     */
    private fun IJVirtualPath.projectFilePath(project: Project): String = when (this) {
        is IJVirtualPath.Real -> file.projectFilePath(project).string
        is IJVirtualPath.Ephemeral -> path.removeProjectBasePath(project)
    }

    // Strips the normalized project base path and the following separator from the path
    private fun Path.removeProjectBasePath(project: Project): String {
        // With base "/home/u/proj", the path "/home/u/proj/src/A.kt" becomes "src/A.kt". With no
        // base path, the prefix is the separator, so "/tmp/x.kt" becomes "tmp/x.kt".
        val projectPath = project.basePath?.let { Paths.get(it).normalize().toString() } ?: File.separator
        return toString().removePrefix(projectPath).removePrefix(File.separator)
    }

}
