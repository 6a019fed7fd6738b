// Stand-in for the remote-development launcher's handle of a started client: closed when its lifetime ends.
package com.jetbrains.gateway.thinClientLink

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Signal

class ThinClientHandle(val lifetime: LifetimeDefinition) {
  val clientClosed = Signal<Unit>()

  init {
    lifetime.onTermination { clientClosed.fire(Unit) }
  }

  fun close() = lifetime.terminate()
}
