// Stand-in for the protocol framework's signal entity; fired values reach the handlers in this process.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.Signal

/**
 * Its async flag is only stored here; in the framework, a bound signal that is not async may be
 * fired only on its protocol's scheduler thread.
 */
class RdSignal<T>(val valueSerializer: ISerializer<T>) : RdBindableBase(), IAsyncSignal<T> {
  private val signal = Signal<T>()
  var async = false

  override fun fire(value: T) = signal.fire(value)
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = signal.advise(lifetime, handler)

  /** Gives [handler] each value on [scheduler]. */
  fun adviseOn(lifetime: Lifetime, scheduler: com.jetbrains.rd.util.reactive.IScheduler, handler: (T) -> Unit) =
    advise(lifetime) { scheduler.queue { handler(it) } }
  override fun deepClone() = RdSignal(valueSerializer)

  companion object {
    fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>) = RdSignal(valueSerializer).withId(RdId.read(buffer))
    fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSignal<*>) = value.rdid.write(buffer)
  }
}
