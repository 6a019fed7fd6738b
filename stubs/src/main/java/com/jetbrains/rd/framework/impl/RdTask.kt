// Stand-in for the protocol framework's task: the result of a call, once it is there.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty

class RdTask<T> {
  private val result = OptProperty<RdTaskResult<T>>()

  /** Sets the result; the first one stays. */
  internal fun set(value: RdTaskResult<T>) = synchronized(this) { if (result.valueOrNull == null) result.set(value) }

  /** Gives [handler] the result once it is there, while [lifetime] is alive. */
  internal fun advise(lifetime: Lifetime, handler: (RdTaskResult<T>) -> Unit) = synchronized(this) { result.advise(lifetime, handler) }

  companion object {
    fun <T> fromResult(value: T) = RdTask<T>().apply { set(RdTaskResult.Success(value)) }
  }
}
