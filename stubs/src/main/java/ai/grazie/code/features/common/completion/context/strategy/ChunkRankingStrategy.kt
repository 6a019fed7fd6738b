// Stand-in for the AI gateway's code engine: chunks of lines of the candidate files, ranked by the share of tokens
// they have in common with the lines before the caret (intersection over union); chunks sharing none are dropped.
package ai.grazie.code.features.common.completion.context.strategy

import kotlin.time.Duration
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield

class ChunkRankingStrategy<P>(
  private val origin: String,
  private val chunkLines: Int,
  private val windowLines: Int,
  private val candidates: () -> Sequence<P>,
  private val text: (P) -> String?,
  private val tokens: (String) -> Set<String>,
) : ContextCollectionStrategy<P> {
  override suspend fun collectContext(path: P, offset: Int, n: Int, timeout: Duration): List<CodeContextItem<P>> =
    withTimeoutOrNull(timeout) { rank(path, offset, n) } ?: emptyList()

  private suspend fun rank(path: P, offset: Int, n: Int): List<CodeContextItem<P>> {
    val before = text(path)?.take(offset)?.lines()?.takeLast(windowLines)?.joinToString("\n") ?: return emptyList()
    val query = tokens(before)
    val scored = ArrayList<Pair<Double, CodeContextItem<P>>>()
    for (other in candidates().filter { it != path }.distinct()) {
      yield()
      for (lines in text(other)?.lines()?.chunked(chunkLines).orEmpty()) {
        val chunk = lines.joinToString("\n")
        val words = tokens(chunk)
        val shared = query.count { it in words }
        if (shared > 0) scored += shared.toDouble() / (query.size + words.size - shared) to CodeContextItem(origin, CodeContextType.CHUNK, other, chunk)
      }
    }
    return scored.sortedByDescending { it.first }.take(n).map { it.second }
  }
}
