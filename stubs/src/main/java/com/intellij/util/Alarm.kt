// Stand-in for the host platform's alarm: runs requests after a delay, on the Swing thread or a pooled one, until
// it (or its parent) is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

open class Alarm @JvmOverloads constructor(private val threadToUse: ThreadToUse = ThreadToUse.SWING_THREAD,
                                           parentDisposable: Disposable? = null) : Disposable {
  constructor(parentDisposable: Disposable) : this(ThreadToUse.SWING_THREAD, parentDisposable)

  enum class ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }
  private val requests = java.util.concurrent.CopyOnWriteArrayList<java.util.concurrent.Future<*>>()

  val isDisposed: Boolean get() = executor.isShutdown

  init {
    parentDisposable?.let { Disposer.register(it, this) }
  }

  @JvmOverloads
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState? = null) {
    if (isDisposed) return
    // modalityState is ignored in this stub; the platform runs Swing-thread requests in that
    // modality state.
    val run = if (threadToUse == ThreadToUse.SWING_THREAD) Runnable { SwingUtilities.invokeLater(request) } else request
    requests.removeIf { it.isDone }
    requests.add(executor.schedule(run, delayMillis.toLong(), TimeUnit.MILLISECONDS))
  }

  fun addRequest(request: Runnable, delayMillis: Long) = addRequest(request, delayMillis.toInt())

  /** Drops the requests that have not run yet. */
  fun cancelAllRequests() {
    requests.forEach { it.cancel(false) }
    requests.clear()
  }

  override fun dispose() {
    executor.shutdownNow()
  }
}
