/*
 * Keeps one process-wide list of connected thin clients, and each client is removed when its close
 * signal fires.
 */
package com.intellij.clouds.docker.gateway.utils

import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The clients connected to devcontainers; a closed one is forgotten.
 */
class ClientTracker private constructor() {
  val clients = CopyOnWriteArrayList<ThinClientHandle>()

  fun registerClient(handle: ThinClientHandle) {
    clients.add(handle)
    // The eternal lifetime never ends the subscription. A handle registered twice is listed twice,
    // and each firing removes one copy.
    handle.clientClosed.advise(Lifetime.eternal) { clients.remove(handle) }
  }

  companion object {
    private val instance = ClientTracker()

    fun getInstance(): ClientTracker = instance
  }
}
