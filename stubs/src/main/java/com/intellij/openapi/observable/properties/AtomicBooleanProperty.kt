// Stand-in for the host platform's boolean property: set, read, and told to listeners after each change.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

class AtomicBooleanProperty(@Volatile private var value: Boolean) : MutableBooleanProperty {
  private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

  override fun get(): Boolean = value

  override fun set(value: Boolean) {
    if (this.value == value) return
    this.value = value
    listeners.forEach { it(value) }
  }

  override fun afterChange(listener: (Boolean) -> Unit) { listeners.add(listener) }
}
