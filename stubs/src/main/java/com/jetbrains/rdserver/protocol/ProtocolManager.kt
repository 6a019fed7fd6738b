// Stand-in for the backend's protocol manager of one client: whether the client is connected, its protocol, and the
// serialization contexts of the protocols that serve it.
package com.jetbrains.rdserver.protocol

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProtocolManager {
  val connected = Property(false)
  val protocol = Protocol("client")
  private val contexts = SerializationContexts()

  fun getSerializationContexts(): SerializationContexts = contexts

  class SerializationContexts {
    private val all = CopyOnWriteArrayList<SerializationContext>()
    fun getAll(): List<SerializationContext> = all
    fun add(context: SerializationContext) = all.add(context)
  }

  companion object {
    private val managers = ConcurrentHashMap<ClientAppSession, ProtocolManager>()

    fun getInstance(session: ClientAppSession): ProtocolManager = managers.computeIfAbsent(session) { ProtocolManager() }
  }
}
