// Stand-in for the host platform's scheduler of tasks on the event dispatch thread.
package com.intellij.util.concurrency

import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.time.Duration

class EdtScheduler private constructor() {
  /** Runs [task] on the event dispatch thread after [delay]. */
  fun schedule(delay: Duration, task: () -> Unit) {
    AppExecutorUtil.getAppScheduledExecutorService().schedule({ SwingUtilities.invokeLater(task) }, delay.inWholeMilliseconds, TimeUnit.MILLISECONDS)
  }

  companion object {
    private val instance = EdtScheduler()
    @JvmStatic fun getInstance(): EdtScheduler = instance
  }
}
