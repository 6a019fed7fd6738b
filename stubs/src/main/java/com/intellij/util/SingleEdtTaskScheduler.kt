// Stand-in for the host platform's single-task scheduler: runs the last requested task on the UI thread after a delay.
package com.intellij.util

import javax.swing.Timer

class SingleEdtTaskScheduler private constructor() {
  private var timer: Timer? = null

  /** Cancels the pending task, then runs [task] on the UI thread after [delayMillis]. */
  fun cancelAndRequest(delayMillis: Long, task: () -> Unit) = synchronized(this) {
    timer?.stop()
    timer = Timer(delayMillis.toInt()) { task() }.apply { isRepeats = false; start() }
  }

  companion object {
    @JvmStatic fun createSingleEdtTaskScheduler(): SingleEdtTaskScheduler = SingleEdtTaskScheduler()
  }
}
