// Stand-in for the host platform's collection factory.
package com.intellij.util.containers

import java.util.TreeSet

object CollectionFactory {
  @JvmStatic
  fun createCaseInsensitiveStringSet(): MutableSet<String> = TreeSet(String.CASE_INSENSITIVE_ORDER)

  @JvmStatic
  fun <K, V> createConcurrentWeakMap(): MutableMap<K, V> = java.util.Collections.synchronizedMap(java.util.WeakHashMap())
}
