// Stand-in for the host's graph-library wrapper executor: the one thread graph changes run on.
package com.intellij.openapi.graph.threading

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GraphActionExecutor {
  val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "graph actions").apply { isDaemon = true } }
  val graphDispatcher: CoroutineDispatcher = executor.asCoroutineDispatcher()
}
