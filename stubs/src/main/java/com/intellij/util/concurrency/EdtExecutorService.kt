// Stand-in for the host platform's executor that runs its tasks on the UI thread.
package com.intellij.util.concurrency

import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

/**
 * Tasks go straight to SwingUtilities.invokeLater in this stub, without the modality state the
 * platform's executor applies.
 */
class EdtExecutorService private constructor() : AbstractExecutorService() {
  override fun execute(command: Runnable) = SwingUtilities.invokeLater(command)
  override fun shutdown() {}
  override fun shutdownNow(): List<Runnable> = emptyList()
  override fun isShutdown() = false
  override fun isTerminated() = false
  override fun awaitTermination(timeout: Long, unit: TimeUnit) = false

  companion object {
    private val instance = EdtExecutorService()

    @JvmStatic fun getInstance(): ExecutorService = instance
  }
}
