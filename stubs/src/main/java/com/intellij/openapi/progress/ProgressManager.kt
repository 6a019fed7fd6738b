// Stand-in for the host platform's progress manager: the indicator of the running task, per thread, and the
// cancellation check of blocking code.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Computable

@Service
class ProgressManager {
  fun <T> runProcess(process: Computable<T>, indicator: ProgressIndicator?): T {
    val saved = current.get()
    current.set(indicator)
    try {
      return process.compute()
    }
    finally {
      current.set(saved)
    }
  }

  companion object {
    private val current = ThreadLocal<ProgressIndicator?>()

    @JvmStatic
    fun getInstance(): ProgressManager = ApplicationManager.getApplication().getService(ProgressManager::class.java)

    @JvmStatic
    fun getGlobalProgressIndicator(): ProgressIndicator? = current.get()

    /** Throws [ProcessCanceledException] when the current thread was interrupted or its task's indicator cancelled. */
    @JvmStatic
    fun checkCanceled() {
      // Unlike the platform's check, an interrupted thread also counts as cancelled here.
      if (Thread.currentThread().isInterrupted || current.get()?.isCanceled == true) throw ProcessCanceledException()
    }
  }
}
