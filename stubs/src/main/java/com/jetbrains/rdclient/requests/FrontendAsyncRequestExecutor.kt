// Stand-in for the protocol client's request queue of a session: each submitted request's model goes out on [sent],
// the wire to the backend.
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.ConcurrentHashMap

class FrontendAsyncRequestExecutor private constructor() {
  val sent = Signal<Any>()
  private val queued = java.util.concurrent.atomic.AtomicLong(-1)

  fun submitRequest(request: FrontendSimpleRequest) {
    queued.incrementAndGet()
    sent.fire(request.createModel())
  }

  /** The id of the last request submitted, -1 before the first. */
  fun getLastQueuedRequest(): Long = queued.get()

  companion object {
    private val executors = ConcurrentHashMap<ClientAppSession, FrontendAsyncRequestExecutor>()

    @JvmStatic fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor =
      executors.computeIfAbsent(session) { FrontendAsyncRequestExecutor() }
  }
}
