// Stand-in for the host platform's queue that runs updates after a quiet time (the merging time span), dropping those
// a newer one equals or eats; with the timer restarted on each added update unless told otherwise.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.util.Alarm
import java.util.Timer
import java.util.TimerTask
import javax.swing.JComponent

class MergingUpdateQueue(
  val name: String,
  var mergingTimeSpan: Int,
  private val isActive: Boolean,
  private val modalityStateComponent: JComponent?,
) : Disposable {
  private val pending = ArrayList<Update>()
  private val timer = Timer(name, true)
  private var task: TimerTask? = null
  private var restartTimerOnAdd = true

  /** A queue disposed with [parent], whose timer is not restarted by each added update unless set so. */
  constructor(name: String, mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?, parent: Disposable?,
              activationComponent: JComponent?, threadToUse: Alarm.ThreadToUse) : this(name, mergingTimeSpan, isActive, modalityStateComponent) {
    restartTimerOnAdd = false
    if (parent != null) Disposer.register(parent, this)
  }

  fun setRestartTimerOnAdd(restart: Boolean) {
    restartTimerOnAdd = restart
  }

  @Synchronized
  fun queue(update: Update) {
    pending.removeAll { it == update || update.canEat(it) }
    pending += update
    if (!isActive) return
    if (!restartTimerOnAdd && task != null) return
    task?.cancel()
    // Updates run on this timer's daemon thread whatever `threadToUse` says; the platform runs
    // them on the UI thread by default.
    task = object : TimerTask() { override fun run() = flush() }.also { timer.schedule(it, mergingTimeSpan.toLong()) }
  }

  /** Runs the pending updates, each in a cancellable read action (under a progress indicator), as the services it serves expect. */
  fun flush() = synchronized(this) { task = null; pending.toList().also { pending.clear() } }.forEach {
    ProgressManager.getInstance().runProcess(Computable { ApplicationManager.getApplication().runReadAction(it) }, EmptyProgressIndicator())
  }

  @Synchronized
  fun cancelAllUpdates() {
    pending.clear()
    task?.cancel()
    task = null
  }

  override fun dispose() {
    cancelAllUpdates()
    timer.cancel()
  }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent = javax.swing.JPanel()
  }
}
