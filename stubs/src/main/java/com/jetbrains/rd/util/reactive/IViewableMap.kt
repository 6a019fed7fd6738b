// Stand-in for the reactive framework's map whose handlers see each entry added, updated or removed.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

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

  /** Runs [handler] once [key] is removed while [lifetime] lasts (in [modalityState], which this stand-in does not pump apart). */
  fun adviseRemoveItem(lifetime: Lifetime, key: K, modalityState: Any?, handler: () -> Unit) {
    val watch = lifetime.createNested()
    advise(watch) { e -> if (e is Event.Remove && e.key == key) { watch.terminate(); handler() } }
  }

  /** Gives [handler] each entry with a lifetime that ends when the entry is removed or replaced, or [lifetime] ends. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val lifetimes = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { e ->
      lifetimes.remove(e.key)?.terminate()
      val value = when (e) { is Event.Add -> e.newValue; is Event.Update -> e.newValue; is Event.Remove -> return@advise }
      val nested = lifetime.createNested()
      lifetimes[e.key] = nested
      handler(nested, e.key, value)
    }
  }

  /** The same, with the entry as one [Map.Entry]. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) =
    view(lifetime) { lt: Lifetime, k: K, v: V -> handler(lt, java.util.AbstractMap.SimpleImmutableEntry(k, v)) }
}
