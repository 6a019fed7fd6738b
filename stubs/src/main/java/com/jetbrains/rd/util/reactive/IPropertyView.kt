// Stand-in for the reactive framework's read-only property: a value and the source of its changes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>

  /** Gives [handler] each value with a lifetime that ends when the value changes or [lifetime] ends. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val slt = SequentialLifetimes(lifetime)
    advise(lifetime) { handler(slt.next(), it) }
  }
}
