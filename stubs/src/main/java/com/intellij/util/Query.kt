// Stand-in for the host platform's query: results found when asked for.
package com.intellij.util

fun interface Query<T> : Iterable<T> {
  override fun iterator(): Iterator<T> = findAll().iterator()

  fun findAll(): Collection<T>

  fun asIterable(): Iterable<T> = findAll()

  /** Shows the results to [consumer] until it answers false; false then. */
  fun forEach(consumer: Processor<in T>): Boolean = findAll().all { consumer.process(it) }

  fun findFirst(): T? = findAll().firstOrNull()

  fun filtering(condition: java.util.function.Predicate<in T>): Query<T> = Query { findAll().filter { condition.test(it) } }
}
