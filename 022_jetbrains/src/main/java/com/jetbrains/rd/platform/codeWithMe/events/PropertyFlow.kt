package com.jetbrains.rd.platform.codeWithMe.events

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The current value of [property] and then each change, for as long as the collector collects. */
class PropertyFlow<T>(property: IPropertyView<T>) : Flow<T> by callbackFlow({
  val lifetime = LifetimeDefinition()
  /**
   * trySend drops a value when the flow's buffer is full.
   */
  property.advise(lifetime) { trySend(it) }
  /**
   * Holds the subscription until the collector stops, then ends the lifetime to unadvise.
   */
  awaitClose { lifetime.terminate() }
})
