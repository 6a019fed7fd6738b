// Stand-in for the host platform's clearable lazy value: computed on first get, dropped on demand, under one lock.
package com.intellij.util.concurrency

class SynchronizedClearableLazy<T>(private val initializer: () -> T) {
  private var value: Any? = UNSET

  @Synchronized
  fun get(): T {
    if (value === UNSET) value = initializer()
    @Suppress("UNCHECKED_CAST")
    return value as T
  }

  @Suppress("UNCHECKED_CAST")
  val valueIfInitialized: T?
    @Synchronized get() = value.takeIf { it !== UNSET } as T?

  /** Forgets the value; the next get() computes it again. Returns what was held. */
  @Synchronized
  fun drop(): T? = valueIfInitialized.also { value = UNSET }

  private object UNSET
}
