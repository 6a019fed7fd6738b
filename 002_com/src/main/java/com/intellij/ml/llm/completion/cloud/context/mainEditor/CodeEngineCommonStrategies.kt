/*
 * Builds three cloud-completion context collectors, each an anonymous
 * CodeEngineContextCollectorAdapter that differs only in the strategy it builds, its id and, for
 * one, its file limit. For every request, createStrategy wires the shared IntelliJ file-system,
 * language and document providers, plus workspace providers built for request.project, into a
 * library strategy function. Each factory takes a configuration with a default, and two also take
 * the set of languages to query.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.FullLineRagStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.IntersectionOverUnionStrategyConfiguration
import ai.grazie.code.features.common.completion.context.strategy.fullLineRagStrategy
import ai.grazie.code.features.common.completion.context.strategy.intersectionOverUnionStrategy
import ai.grazie.code.features.repomap.completion.context.strategy.DirectoryRepomapStrategyConfiguration
import ai.grazie.code.features.repomap.completion.context.strategy.directoryRepomapStrategy
import ai.grazie.code.files.model.LanguageSet

import com.intellij.ml.llm.codeEngine.IJEditorActivityProvider
import com.intellij.ml.llm.codeEngine.IJFileSystemProvider
import com.intellij.ml.llm.codeEngine.IJLanguageProvider
import com.intellij.ml.llm.codeEngine.IJProjectDocumentProvider
import com.intellij.ml.llm.codeEngine.IJProjectWorkspaceProvider
import com.intellij.ml.llm.codeEngine.IJVirtualPath
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest

object CodeEngineCommonStrategies {
  fun fullLineRag(
    queriedLanguages: LanguageSet,
    configuration: FullLineRagStrategyConfiguration = FullLineRagStrategyConfiguration.custom(),
  ): CodeEngineContextCollectorAdapter = object : CodeEngineContextCollectorAdapter() {
    // Runs per request, so the workspace and editor-activity providers are built anew for
    // whichever project the request carries.
    override suspend fun createStrategy(
      request: CloudCompletionRequest,
    ): ContextCollectionStrategy<IJVirtualPath> {
      // Fetched before the strategy is built because fullLineRagStrategy takes the encoder as an
      // argument; neither of the other two factories needs one.
      val encoder = StarCoderEncoderService.getInstance().getOrLoad()
      return fullLineRagStrategy(
        queriedLanguages,
        IJLanguageProvider,
        IJFileSystemProvider.Select,
        IJFileSystemProvider.Read,
        IJProjectWorkspaceProvider(request.project),
        IJEditorActivityProvider(request.project),
        IJProjectDocumentProvider,
        encoder,
        configuration
      )
    }

    override val id: String = "FullLineRag"

    // Only this collector overrides maxFiles, here to 12; the other two keep the adapter's own
    // value.
    override val maxFiles: Int = 12
  }

  fun intersectionOverUnion(
    queriedLanguages: LanguageSet,
    configuration: IntersectionOverUnionStrategyConfiguration = IntersectionOverUnionStrategyConfiguration(),
  ): CodeEngineContextCollectorAdapter = object : CodeEngineContextCollectorAdapter() {
    // Unlike fullLineRag, this strategy gets no editor-activity provider and no encoder.
    override suspend fun createStrategy(request: CloudCompletionRequest): ContextCollectionStrategy<IJVirtualPath> =
      intersectionOverUnionStrategy(
        queriedLanguages,
        IJLanguageProvider,
        IJFileSystemProvider.Select,
        IJFileSystemProvider.Read,
        IJProjectWorkspaceProvider(request.project),
        IJProjectDocumentProvider,
        configuration,
      )

    override val id: String = "IntersectionOverUnion"
  }

  /**
   * Takes no language set; instead it adds reference and resolve providers, the reference one
   * built for the request's project.
   */
  fun directoryRepomap(
    configuration: DirectoryRepomapStrategyConfiguration = DirectoryRepomapStrategyConfiguration(),
  ): CodeEngineContextCollectorAdapter = object : CodeEngineContextCollectorAdapter() {
    override suspend fun createStrategy(request: CloudCompletionRequest): ContextCollectionStrategy<IJVirtualPath> =
      directoryRepomapStrategy(
        IJFileSystemProvider.Select,
        IJFileSystemProvider.Read,
        IJProjectWorkspaceProvider(request.project),
        CodeEngineReferenceProvider(request.project),
        CodeEngineResolveProvider(),
        IJProjectDocumentProvider,
        configuration,
      )

    override val id: String = "DirectoryRepomap"
  }
}
