// Stand-in for the host platform's handle of a run's process: its user data, its listeners, its input and its end.
package com.intellij.execution.process

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class ProcessHandler : UserDataHolderBase() {
  private val listeners = CopyOnWriteArrayList<ProcessListener>()
  private val terminated = CountDownLatch(1)
  @Volatile private var ended = false

  /** Where the process reads its stdin; null when it takes no input. */
  open val processInput: OutputStream? get() = null

  open val isProcessTerminated: Boolean get() = ended

  fun addProcessListener(listener: ProcessListener) {
    listeners.add(listener)
  }

  fun removeProcessListener(listener: ProcessListener) {
    listeners.remove(listener)
  }

  /** Starts telling the listeners what the process does. */
  open fun startNotify() {
    listeners.forEach { it.startNotified(ProcessEvent(this, null, 0)) }
  }

  open fun destroyProcess() {}

  fun waitFor(millis: Long): Boolean = terminated.await(millis, TimeUnit.MILLISECONDS)

  fun notifyTextAvailable(text: String, outputType: Key<*>) {
    listeners.forEach { it.onTextAvailable(ProcessEvent(this, text, 0), outputType) }
  }

  /** Tells the listeners, then ends the waits: whoever waited for the end sees what the listeners took from it (its exit code). */
  fun notifyProcessTerminated(exitCode: Int) {
    ended = true
    try {
      listeners.forEach { it.processTerminated(ProcessEvent(this, null, exitCode)) }
    }
    finally {
      terminated.countDown()
    }
  }
}
