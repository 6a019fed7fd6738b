// Stand-in for the AI gateway's code engine: a way of finding context for the text at a caret in other files.
package ai.grazie.code.features.common.completion.context.strategy

import kotlin.time.Duration

interface ContextCollectionStrategy<P> {
  /** At most [n] items, best first; none once [timeout] has passed. */
  suspend fun collectContext(path: P, offset: Int, n: Int, timeout: Duration): List<CodeContextItem<P>>
}
