package com.jetbrains.thinclient.options

import javax.swing.JComponent

/**
 * The backend pages' components kept alive after they were shown, newest first; beyond [capacity] the oldest is
 * dropped and told so.
 */
class DirectTransferComponentsCache(private val capacity: Int = 5) {
  private val entries = LinkedHashMap<JComponent, () -> Unit>()

  @Synchronized
  fun putAsFirst(component: JComponent, onEvicted: () -> Unit) {
    entries.remove(component)
    // LinkedHashMap only appends, so the map is rebuilt to put component first. Re-putting a held
    // component moves it up without evicting it.
    val rest = entries.toList()
    entries.clear()
    entries[component] = onEvicted
    rest.forEach { entries[it.first] = it.second }
    while (entries.size > capacity) {
      // The last key is the oldest: a sixth put at capacity 5 drops it and runs its callback.
      val oldest = entries.keys.last()
      entries.remove(oldest)?.invoke()
    }
  }

  @Synchronized
  fun contains(component: JComponent): Boolean = component in entries

  @Synchronized
  fun remove(component: JComponent) {
    entries.remove(component)
  }
}
