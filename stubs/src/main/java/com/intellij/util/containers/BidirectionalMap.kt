// Stand-in for the host platform's two-way map: a map that also finds the keys of a value.
package com.intellij.util.containers

import java.util.function.Function

class BidirectionalMap<K, V> : HashMap<K, V>() {
  /**
   * clear and putAll bypass keysByValue here, unlike the platform's map.
   */
  private val keysByValue = HashMap<V, MutableList<K>>()

  override fun put(key: K, value: V): V? {
    val old = super.put(key, value)
    if (old != null) unlink(key, old)
    keysByValue.getOrPut(value) { ArrayList() }.add(key)
    return old
  }

  override fun remove(key: K): V? = super.remove(key)?.also { unlink(key, it) }

  override fun computeIfAbsent(key: K, mappingFunction: Function<in K, out V>): V =
    get(key) ?: mappingFunction.apply(key).also { put(key, it) }

  /** The keys mapped to [value], or null when none is. */
  fun getKeysByValue(value: V): List<K>? = keysByValue[value]

  private fun unlink(key: K, value: V) {
    keysByValue[value]?.let { it.remove(key); if (it.isEmpty()) keysByValue.remove(value) }
  }
}
