// Stand-in for the remote-development launcher's frames of connections: one per handle.
package com.jetbrains.gateway.connection

import com.jetbrains.gateway.api.GatewayConnectionHandle
import java.util.concurrent.CopyOnWriteArrayList

class GatewayConnectionFrameManager private constructor() {
  val frames = CopyOnWriteArrayList<GatewayConnectionHandle>()

  fun create(handle: GatewayConnectionHandle) {
    frames.add(handle)
  }

  companion object {
    private val instance = GatewayConnectionFrameManager()

    fun getInstance(): GatewayConnectionFrameManager = instance
  }
}
