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
  }
}
