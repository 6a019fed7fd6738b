// Stand-in for the reactive framework's signal: a source that is fired by hand.
package com.jetbrains.rd.util.reactive

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

/** Fires a signal that carries no value. */
fun ISignal<Unit>.fire() = fire(Unit)
