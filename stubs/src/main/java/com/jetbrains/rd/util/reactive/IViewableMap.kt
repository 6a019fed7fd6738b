// Stand-in for the reactive framework's map whose handlers see each entry added, updated or removed.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
  sealed class Event<K, V>(val key: K) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)
  }

  /** Gives [handler] each present and added entry as Add, each removed one as Remove; an update is both. */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) = advise(lifetime) { e ->
    when (e) {
      is Event.Add -> handler(AddRemove.Add, e.key, e.newValue)
      is Event.Update -> { handler(AddRemove.Remove, e.key, e.oldValue); handler(AddRemove.Add, e.key, e.newValue) }
      is Event.Remove -> handler(AddRemove.Remove, e.key, e.oldValue)
    }
  }
}
