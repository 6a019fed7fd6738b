// Stand-in for the host platform's alarm: runs requests after a delay on the UI thread, none after its parent is
// disposed; which thread runs its requests.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

class Alarm() {
  enum class ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private val timers = java.util.concurrent.CopyOnWriteArrayList<Timer>()

  constructor(parent: Disposable) : this() {
    Disposer.register(parent) { timers.forEach { it.stop() } }
  }

  fun addRequest(request: Runnable, delayMillis: Int) {
    val timer = Timer(delayMillis) { request.run() }.apply { isRepeats = false }
    timers += timer
    timer.start()
  }
}
