/*
 * Sends default compiler options for inferred projects to the TypeScript service behind a queue,
 * inside a telemetry span. The options come from the server state's default config, parsed under a
 * read action with expanded URLs, and the project's default options are laid over them.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SetCompilerOptionsForInferredProjectsArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SetCompilerOptionsForInferredProjectsRequest
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.application.readAction
import com.intellij.platform.diagnostic.telemetry.helpers.useWithScope
import io.opentelemetry.api.trace.SpanBuilder

internal suspend fun TypeScriptServerServiceImpl.sendSetCompilerOptionsForInferredProjects(spanBuilder: SpanBuilder,
                                                                                           queue: JSLanguageServiceQueue?,
                                                                                           restartCodeAnalyzer: Boolean) {
  spanBuilder.useWithScope {
    if (queue == null) return@useWithScope
    val state = TypeScriptServerServiceImpl.getServerState(queue) ?: return@useWithScope

    val config = state.defaultConfig
    val parsedOptions = TypeScriptLanguageServiceUtil.getDefaultOptions(myProject)
    // The request is skipped only when there is neither a default config nor any default option.
    if (config != null || parsedOptions.isNotEmpty()) {
      val arguments = SetCompilerOptionsForInferredProjectsArgs()
      val service = TypeScriptConfigService.Provider.get(myProject)
      // A null parse result becomes an empty map, and the HashMap copy is mutable so the defaults
      // can be merged below.
      val options = readAction {
        val tsConfig = service.parseConfigFile(config)
        HashMap(if (tsConfig != null) TypeScriptServerServiceImpl.expandUrls(tsConfig) else emptyMap())
      }
      val command = SetCompilerOptionsForInferredProjectsRequest(arguments)
      // The same map is attached before putAll, so the merged defaults still reach the request.
      arguments.options = options
      // explicit default options override the ones read from the config file
      options.putAll(parsedOptions)
      queue.execute(command)
      // Restarting the analyzer reruns highlighting under the new options.
      if (restartCodeAnalyzer) {
        DaemonCodeAnalyzer.getInstance(myProject).restart()
      }
    }
  }
}
