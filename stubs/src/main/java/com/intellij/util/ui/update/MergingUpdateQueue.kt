<<<<<<< HEAD
// Stand-in for the host platform's merging queue: updates queued within the merging time span run together once it
// passes (an equal update replaces the queued one), on a pooled thread.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.Alarm
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MergingUpdateQueue(private val name: String, private val mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: Any?,
                         parent: Disposable?, activationComponent: Any?, threadToUse: Alarm.ThreadToUse) : Disposable {
  private val pending = LinkedHashMap<Update, Update>()
  private var scheduled: ScheduledFuture<*>? = null
  private var restartTimerOnAdd = false

  init {
    if (parent != null) Disposer.register(parent, this)
  }

  fun setRestartTimerOnAdd(restart: Boolean) {
    restartTimerOnAdd = restart
  }

  @Synchronized
  fun queue(update: Update) {
    pending.remove(update)
    pending[update] = update
    if (restartTimerOnAdd) scheduled?.cancel(false)
    if (restartTimerOnAdd || scheduled == null || scheduled!!.isDone) {
      scheduled = executor.schedule({ flush() }, mergingTimeSpan.toLong(), TimeUnit.MILLISECONDS)
    }
  }

  /** Runs the queued updates now. */
  fun flush() {
    val updates = synchronized(this) { pending.values.toList().also { pending.clear() } }
    updates.forEach { it.run() }
  }

  @Synchronized
  fun cancelAllUpdates() {
    pending.clear()
    scheduled?.cancel(false)
  }

  override fun dispose() = cancelAllUpdates()

  override fun toString(): String = name

  private companion object {
    val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Merging update queue").apply { isDaemon = true } }
=======
// Stand-in for the host platform's queue that runs updates after a quiet time, dropping those a newer one eats.
package com.intellij.util.ui.update

import java.util.Timer
import java.util.TimerTask
import javax.swing.JComponent

class MergingUpdateQueue(
  val name: String,
  var mergingTimeSpan: Int,
  private val isActive: Boolean,
  private val modalityStateComponent: JComponent?,
) {
  private val pending = ArrayList<Update>()
  private val timer = Timer(name, true)
  private var task: TimerTask? = null

  @Synchronized
  fun queue(update: Update) {
    pending.removeAll { update.canEat(it) }
    pending += update
    if (!isActive) return
    task?.cancel()
    task = object : TimerTask() { override fun run() = flush() }.also { timer.schedule(it, mergingTimeSpan.toLong()) }
  }

  fun flush() = synchronized(this) { pending.toList().also { pending.clear() } }.forEach { it.run() }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent = javax.swing.JPanel()
>>>>>>> main
  }
}
