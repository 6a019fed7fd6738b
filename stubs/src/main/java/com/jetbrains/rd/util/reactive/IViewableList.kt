// Stand-in for the reactive framework's list whose handlers see each element added, updated or removed at its index.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface IViewableList<T : Any> : List<T>, ISource<IViewableList.Event<T>> {
  sealed class Event<T>(val index: Int) {
    class Add<T>(index: Int, val newValue: T) : Event<T>(index)
    class Update<T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index)
    class Remove<T>(index: Int, val oldValue: T) : Event<T>(index)
  }

  /** Gives [handler] each present and added element as Add, each removed one as Remove; an update is both. */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) = advise(lifetime) { e ->
    when (e) {
      is Event.Add -> handler(AddRemove.Add, e.index, e.newValue)
      is Event.Update -> { handler(AddRemove.Remove, e.index, e.oldValue); handler(AddRemove.Add, e.index, e.newValue) }
      is Event.Remove -> handler(AddRemove.Remove, e.index, e.oldValue)
    }
  }

  /** Gives [handler] each element with a lifetime that ends when the element is removed or [lifetime] ends. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val lifetimes = ArrayList<LifetimeDefinition>()
    advise(lifetime) { e ->
      if (e !is Event.Add) lifetimes.removeAt(e.index).terminate()
      val value = when (e) { is Event.Add -> e.newValue; is Event.Update -> e.newValue; is Event.Remove -> return@advise }
      val nested = lifetime.createNested()
      lifetimes.add(e.index, nested)
      handler(nested, e.index, value)
    }
  }
}

/** Keeps [target] the converted copy of this list while [lifetime] is alive. */
fun <T : Any, R> IViewableList<T>.flowInto(lifetime: Lifetime, target: MutableList<R>, converter: (T) -> R) = advise(lifetime) { e ->
  when (e) {
    is IViewableList.Event.Add -> target.add(e.index, converter(e.newValue))
    is IViewableList.Event.Update -> target[e.index] = converter(e.newValue)
    is IViewableList.Event.Remove -> target.removeAt(e.index)
  }
}
