// Stand-in for the AI gateway's code engine: a map of the other files the caret's file refers to, for each the lines
// where the referred-to elements start.
package ai.grazie.code.features.repomap.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.CodeContextItem
import ai.grazie.code.features.common.completion.context.strategy.CodeContextType
import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileReadProvider
import ai.grazie.code.files.model.FileSelectProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlin.time.Duration
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeoutOrNull

fun <P, R> directoryRepomapStrategy(
  select: FileSelectProvider<P>,
  read: FileReadProvider<P>,
  workspace: WorkspaceProvider<P>,
  references: ReferenceProvider<P, R>,
  resolve: ResolveProvider<P, R>,
  documents: DocumentProvider<P>,
  configuration: DirectoryRepomapStrategyConfiguration,
): ContextCollectionStrategy<P> = object : ContextCollectionStrategy<P> {
  override suspend fun collectContext(path: P, offset: Int, n: Int, timeout: Duration): List<CodeContextItem<P>> = withTimeoutOrNull(timeout) {
    if (!references.isApplicable(path) || !resolve.isApplicable(path)) return@withTimeoutOrNull emptyList()
    val inWorkspace = workspace.paths().filter(select::isSelected).toSet()
    val targets = references.collectReferences(path).toList().flatMap { resolve.resolve(path, it).toList() }
      .filter { it.path != path && it.path in inWorkspace }.groupBy(SourcePosition<P>::path)
    targets.mapNotNull { (file, positions) ->
      val text = documents.text(file) ?: read.read(file) ?: return@mapNotNull null
      val lines = positions.map { text.substring(0, it.offset.coerceIn(0, text.length)).count { c -> c == '\n' } }.distinct().sorted()
        .take(configuration.maxLinesPerFile).map { text.lines()[it] }
      CodeContextItem("DirectoryRepomap", CodeContextType.REPOMAP, file, lines.joinToString("\n"))
    }.take(n)
  } ?: emptyList()
}
