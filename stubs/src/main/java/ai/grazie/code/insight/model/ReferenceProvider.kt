// Stand-in for the AI gateway's code engine: the references a file makes, and their text.
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface ReferenceProvider<P, R> {
  suspend fun isApplicable(path: P): Boolean
  suspend fun text(path: P, reference: R): String?
  suspend fun collectReferences(path: P): Flow<R>
}
