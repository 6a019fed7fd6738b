// Stand-in for the host platform's fluent iterable: a lazy sequence with skip, filter (by a condition or a class), find and emptiness.
package com.intellij.util.containers

class JBIterable<E>(private val items: Sequence<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = items.iterator()
  fun skip(count: Int): JBIterable<E> = JBIterable(items.drop(count))
  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(items.filter(condition))
  fun find(condition: (E) -> Boolean): E? = items.firstOrNull(condition)
  fun <T> filter(type: Class<T>): JBIterable<T> = JBIterable(items.filter { type.isInstance(it) }.map { type.cast(it) })
  fun isEmpty(): Boolean = items.none()
  fun isNotEmpty(): Boolean = !isEmpty()
}
