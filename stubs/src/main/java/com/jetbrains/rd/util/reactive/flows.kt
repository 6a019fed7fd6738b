// Stand-in for the reactive framework's helpers that pass values on: the previous value with each new one, one
// property or map flowing into another, a value set for as long as a lifetime lives.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.Maybe
import com.jetbrains.rd.util.lifetime.Lifetime

/** Gives [handler] the previous value (None at first) and the new one. */
fun <T> IPropertyView<T>.adviseWithPrev(lifetime: Lifetime, handler: (Maybe<T>, T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) { handler(prev, it); prev = Maybe.Just(it) }
}

/** Keeps [target] equal to this property while [lifetime] is alive. */
fun <T> IPropertyView<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.set(it) }

/** Keeps [target] the converted copy of this map while [lifetime] is alive. */
fun <K : Any, V : Any, R> IViewableMap<K, V>.flowInto(lifetime: Lifetime, target: MutableMap<K, R>, converter: (V) -> R) =
  advise(lifetime) { e ->
    when (e) {
      is IViewableMap.Event.Add -> target[e.key] = converter(e.newValue)
      is IViewableMap.Event.Update -> target[e.key] = converter(e.newValue)
      is IViewableMap.Event.Remove -> target.remove(e.key)
    }
  }

/** Sets [value] for as long as [lifetime] lives, then back to null if it still holds [value]. */
fun <T : Any> IProperty<T?>.setValue(lifetime: Lifetime, value: T) {
  set(value)
  lifetime.onTermination { if (this.value == value) set(null) }
}

/** Runs [action] each time this property becomes true while [lifetime] is alive. */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: () -> Unit) = advise(lifetime) { if (it) action() }
