// Stand-in for the protocol framework's call entity: its serializers and id, and requests answered in process by its handler.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

class RdCall<TReq, TRes>(val requestSzr: ISerializer<TReq>, val responseSzr: ISerializer<TRes>) : RdBindableBase() {
  var async = false
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null
  private var handlerScheduler: IScheduler? = null

  /** Answers the requests with [handler], run on [handlerScheduler] when one is given. */
  fun set(cancellationScheduler: IScheduler?, handlerScheduler: IScheduler?, handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handlerScheduler = handlerScheduler
    this.handler = handler
  }

  /** Runs the handler on [request] for a lifetime nested in [lifetime]: Cancelled if that ends first, Fault if no handler is set or it throws. */
  internal fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> {
    val task = RdTask<TRes>()
    val requestLifetime = lifetime.createNested()
    requestLifetime.onTermination { task.set(RdTaskResult.Cancelled()) }
    task.advise(requestLifetime) { requestLifetime.terminate() }
    val run = {
      if (requestLifetime.isAlive) try {
        val answer = handler ?: throw IllegalStateException("No handler is set for the call ${rdid.hash}")
        answer(requestLifetime, request).advise(requestLifetime) { task.set(it) }
      } catch (e: Throwable) {
        task.set(RdTaskResult.Fault(e))
      }
    }
    handlerScheduler.let { if (it == null) run() else it.queue(run) }
    return task
  }

  /** Starts [request] and hands its result to [handler] on [scheduler], while [lifetime] is alive. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq, handler: (RdTaskResult<TRes>) -> Unit) =
    start(lifetime, request).advise(lifetime) { result -> scheduler.queue { handler(result) } }

  /** Starts [request] and waits for its value; a fault throws its error, a cancel a CancellationException. Cancelling
   *  the waiting coroutine cancels the request. */
  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes = suspendCancellableCoroutine { cont ->
    val once = lifetime.createNested()
    cont.invokeOnCancellation { once.terminate() }
    start(once, request).advise(once) { result ->
      once.terminate()
      cont.resumeWith(runCatching {
        when (result) {
          is RdTaskResult.Success -> result.value
          is RdTaskResult.Cancelled -> throw CancellationException("The call ${rdid.hash} was cancelled")
          is RdTaskResult.Fault -> throw result.error
        }
      })
    }
  }

  suspend fun startSuspending(request: TReq): TRes = startSuspending(LifetimeDefinition(), request)

  override fun deepClone() = RdCall(requestSzr, responseSzr)

  companion object {
    fun <TReq, TRes> read(ctx: SerializationCtx, buffer: AbstractBuffer, requestSzr: ISerializer<TReq>, responseSzr: ISerializer<TRes>) =
      RdCall(requestSzr, responseSzr).withId(RdId.read(buffer))
    fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCall<*, *>) = value.rdid.write(buffer)
  }
}

/** Starts [request] and hands its value to [handler] if it succeeds. */
fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, handler: (TRes) -> Unit) {
  val lifetime = LifetimeDefinition()
  start(lifetime, request).advise(lifetime) { if (it is RdTaskResult.Success) handler(it.value) }
}
