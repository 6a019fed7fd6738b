// Stand-in for the host platform's query: results found when asked for.
package com.intellij.util

fun interface Query<T> {
  fun findAll(): Collection<T>

  fun asIterable(): Iterable<T> = findAll()
}
