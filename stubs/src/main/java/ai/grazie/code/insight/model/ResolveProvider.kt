// Stand-in for the AI gateway's code engine: where a reference points to.
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface ResolveProvider<P, R> {
  fun isApplicable(path: P): Boolean
  suspend fun resolve(path: P, caret: R): Flow<SourcePosition<P>>
}
