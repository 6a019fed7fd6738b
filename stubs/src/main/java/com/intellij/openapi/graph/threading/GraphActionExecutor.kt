// Stand-in for the host's graph-library wrapper executor: the one thread graph changes run on, the event dispatch
// thread for a builder of the EDT threading type.
package com.intellij.openapi.graph.threading

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.function.Supplier
import javax.swing.SwingUtilities

class GraphActionExecutor(private val threadingType: GraphThreadingType?) {
  @Volatile private var graphThread: Thread? = null
  val executor: Executor = if (threadingType == GraphThreadingType.EDT) Executor(SwingUtilities::invokeLater)
    else Executors.newSingleThreadExecutor { Thread(it, "graph actions").apply { isDaemon = true; graphThread = this } }
  val graphDispatcher: CoroutineDispatcher = executor.asCoroutineDispatcher()

  private fun isGraphThread() = if (threadingType == GraphThreadingType.EDT) SwingUtilities.isEventDispatchThread() else Thread.currentThread() == graphThread

  fun assertGraphThread() = check(isGraphThread()) { "Graph actions run on the graph thread only" }

  fun runGraphActionAsync(action: Runnable): CompletableFuture<Void> = CompletableFuture.runAsync(action, executor)

  /** Runs [action] on the graph thread and waits for its result. */
  fun <T> computeWriteAction(action: Supplier<T>): T = if (isGraphThread()) action.get() else CompletableFuture.supplyAsync(action, executor).get()
}
