// Stand-in for the AI gateway's code engine: retrieval for full-line completion, the recently opened files first and
// then the project's, of the queried languages, their chunks ranked by the model's tokens they share with the caret's lines.
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.EditorActivityProvider
import ai.grazie.code.files.model.FileReadProvider
import ai.grazie.code.files.model.FileSelectProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import ai.grazie.code.files.model.WorkspaceProvider

fun <P> fullLineRagStrategy(
  languages: LanguageSet,
  languageProvider: LanguageProvider<P>,
  select: FileSelectProvider<P>,
  read: FileReadProvider<P>,
  workspace: WorkspaceProvider<P>,
  editorActivity: EditorActivityProvider<P>,
  documents: DocumentProvider<P>,
  encoder: StarCoderTextEncoder,
  configuration: FullLineRagStrategyConfiguration,
): ContextCollectionStrategy<P> = ChunkRankingStrategy(
  "FullLineRag", configuration.chunkLines, configuration.windowLines,
  candidates = { (editorActivity.recentPaths().asSequence() + workspace.paths()).filter { select.isSelected(it) && languageProvider.language(it) in languages } },
  text = { documents.text(it) ?: read.read(it) },
  tokens = { encoder.tokens(it).filter(String::isNotBlank).toSet() },
)
