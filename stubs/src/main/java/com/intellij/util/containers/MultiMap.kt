// Stand-in for the host platform's map of keys to collections of values.
package com.intellij.util.containers

class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableList<V>>()

  fun putValue(key: K, value: V) {
    map.getOrPut(key) { ArrayList() }.add(value)
  }

  fun get(key: K): Collection<V> = map[key].orEmpty()

  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.entries

  companion object {
    @JvmStatic
    fun <K, V> create(): MultiMap<K, V> = MultiMap()
  }
}
