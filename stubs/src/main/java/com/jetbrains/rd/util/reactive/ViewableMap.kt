// Stand-in for the reactive framework's viewable map: an ordered map that fires an event for each change.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

class ViewableMap<K : Any, V : Any> : AbstractMutableMap<K, V>(), IMutableViewableMap<K, V> {
  private val map = LinkedHashMap<K, V>()
  private val changes = Signal<IViewableMap.Event<K, V>>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = map.entries

  override fun put(key: K, value: V): V? {
    val old = map.put(key, value)
    when {
      old == null -> changes.fire(IViewableMap.Event.Add(key, value))
      old != value -> changes.fire(IViewableMap.Event.Update(key, old, value))
    }
    return old
  }

  override fun remove(key: K): V? {
    val old = map.remove(key) ?: return null
    changes.fire(IViewableMap.Event.Remove(key, old))
    return old
  }

  override fun clear() = map.keys.toList().forEach { remove(it) }

  /** Gives [handler] an Add for each present entry, then every change while [lifetime] is alive. */
  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    map.forEach { (k, v) -> handler(IViewableMap.Event.Add(k, v)) }
    changes.advise(lifetime, handler)
  }
}
