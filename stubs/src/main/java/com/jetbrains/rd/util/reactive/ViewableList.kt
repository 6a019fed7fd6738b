// Stand-in for the reactive framework's viewable list: a list that fires an event for each change.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

class ViewableList<T : Any> : AbstractMutableList<T>(), IViewableList<T> {
  private val list = ArrayList<T>()
  private val changes = Signal<IViewableList.Event<T>>()

  override val size: Int get() = list.size
  override fun get(index: Int): T = list[index]

  override fun add(index: Int, element: T) {
    list.add(index, element)
    changes.fire(IViewableList.Event.Add(index, element))
  }

  override fun removeAt(index: Int): T = list.removeAt(index).also { changes.fire(IViewableList.Event.Remove(index, it)) }

  override fun set(index: Int, element: T): T = list.set(index, element).also {
    if (it != element) changes.fire(IViewableList.Event.Update(index, it, element))
  }

  /** Gives [handler] an Add for each present element, then every change while [lifetime] is alive. */
  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    list.forEachIndexed { i, v -> handler(IViewableList.Event.Add(i, v)) }
    changes.advise(lifetime, handler)
  }
}
