// Stand-in for the host platform's map of a key to several values.
package com.intellij.util.containers

class MultiMap<K, V> {
  /**
   * Keys keep the order they were first added in, whereas the platform's plain MultiMap is backed
   * by a hash map and gives no key order.
   */
  private val map = LinkedHashMap<K, MutableList<V>>()

  operator fun get(key: K): Collection<V> = map[key]?.toList() ?: emptyList()

  fun putValue(key: K, value: V) {
    map.getOrPut(key) { ArrayList() }.add(value)
  }

  fun remove(key: K, value: V): Boolean {
    val values = map[key] ?: return false
    return values.remove(value).also { if (values.isEmpty()) map.remove(key) }
  }

  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.mapValues { it.value.toList() }.entries

  companion object {
    @JvmStatic
    fun <K, V> create(): MultiMap<K, V> = MultiMap()
  }
}
