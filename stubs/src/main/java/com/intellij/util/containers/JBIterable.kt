// Stand-in for the host platform's fluent iterable: a lazy sequence with skip, filter and find.
package com.intellij.util.containers

class JBIterable<E>(private val items: Sequence<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = items.iterator()
  fun skip(count: Int): JBIterable<E> = JBIterable(items.drop(count))
  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(items.filter(condition))
  fun find(condition: (E) -> Boolean): E? = items.firstOrNull(condition)
}
