// Stand-in for the host platform's alarm: runs requests after a delay, on the Swing thread or a pooled one, until
// it is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

open class Alarm(private val threadToUse: ThreadToUse, parentDisposable: Disposable) : Disposable {
  constructor(parentDisposable: Disposable) : this(ThreadToUse.SWING_THREAD, parentDisposable)

  enum class ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }

  val isDisposed: Boolean get() = executor.isShutdown

  init {
    Disposer.register(parentDisposable, this)
  }

  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) {
    if (isDisposed) return
    val run = if (threadToUse == ThreadToUse.SWING_THREAD) Runnable { SwingUtilities.invokeLater(request) } else request
    executor.schedule(run, delayMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  override fun dispose() {
    executor.shutdownNow()
  }
}
