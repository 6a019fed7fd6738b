// Stand-in for the host platform's factory of concurrent collections.
package com.intellij.concurrency

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object ConcurrentCollectionFactory {
  @JvmStatic
  fun <T> createConcurrentSet(): MutableSet<T> = ConcurrentHashMap.newKeySet()

  /**
   * Iterating this synchronized map needs a lock on the map, unlike the platform's concurrent weak
   * map.
   */
  @JvmStatic
  fun <K, V> createConcurrentWeakMap(): MutableMap<K, V> = Collections.synchronizedMap(WeakHashMap())
}
