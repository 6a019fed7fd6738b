// Stand-in for the full-line core's dispatchers: local generation runs one at a time.
package org.jetbrains.completion.full.line.local.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object FLDispatchers {
  val localGeneration: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)
}
