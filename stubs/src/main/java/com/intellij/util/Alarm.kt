// Stand-in for the host platform's alarm: runs requests after a delay on its own thread, until it is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

open class Alarm(parentDisposable: Disposable) : Disposable {
  private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }

  val isDisposed: Boolean get() = executor.isShutdown

  init {
    Disposer.register(parentDisposable, this)
  }

  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) {
    if (!isDisposed) executor.schedule(request, delayMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  override fun dispose() {
    executor.shutdownNow()
  }
}
