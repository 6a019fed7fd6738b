// Stand-in for the reactive framework's collection helpers whose entries live as long as a lifetime.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds [value], which must not be there yet, and removes it when [lifetime] ends. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(value !in this) { "$value is already added" }
  add(value)
  lifetime.onTermination { remove(value) }
}

/** Puts [value] under [key] and removes it when [lifetime] ends. */
fun <K : Any, V : Any> com.jetbrains.rd.util.reactive.IMutableViewableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { remove(key) }
}

/** Puts [value] under [key], which must not be there yet, and removes it when [lifetime] ends. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(key !in this) { "$key is already added" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}
