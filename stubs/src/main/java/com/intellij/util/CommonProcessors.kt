// Stand-in for the host platform's common processors.
package com.intellij.util

object CommonProcessors {
  /** Collects every item it is given. */
  open class CollectProcessor<T> : Processor<T> {
    private val collected = ArrayList<T>()
    val results: Collection<T> get() = collected

    override fun process(t: T): Boolean {
      collected.add(t)
      return true
    }
  }
}
