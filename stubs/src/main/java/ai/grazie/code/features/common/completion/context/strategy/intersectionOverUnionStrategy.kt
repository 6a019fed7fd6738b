// Stand-in for the AI gateway's code engine: context from the project's files of the queried languages, ranked by
// the words their chunks share with the lines before the caret.
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileReadProvider
import ai.grazie.code.files.model.FileSelectProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider

fun <P> intersectionOverUnionStrategy(
  languages: LanguageSet,
  languageProvider: LanguageProvider<P>,
  select: FileSelectProvider<P>,
  read: FileReadProvider<P>,
  workspace: WorkspaceProvider<P>,
  documents: DocumentProvider<P>,
  configuration: IntersectionOverUnionStrategyConfiguration,
): ContextCollectionStrategy<P> = ChunkRankingStrategy(
  "IntersectionOverUnion", configuration.chunkLines, configuration.windowLines,
  candidates = { workspace.paths().filter { select.isSelected(it) && languageProvider.language(it) in languages } },
  text = { documents.text(it) ?: read.read(it) },
  tokens = { text -> Regex("\\w+").findAll(text).map { it.value }.toSet() },
)
