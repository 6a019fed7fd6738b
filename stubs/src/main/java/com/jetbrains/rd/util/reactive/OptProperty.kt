// Stand-in for the reactive framework's optional property: empty until set, then it tells its handlers of changes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

class OptProperty<T : Any>() : IOptProperty<T> {
  constructor(initial: T) : this() { set(initial) }

  private val changes = Signal<T>()
  override var valueOrNull: T? = null
    private set

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    changes.fire(newValue)
  }

  /** Gives [handler] the value if there is one, then every change while [lifetime] is alive. */
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    valueOrNull?.let(handler)
    changes.advise(lifetime, handler)
  }
}
