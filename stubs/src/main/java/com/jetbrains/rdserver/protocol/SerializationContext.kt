// Stand-in for the backend's serialization context of one protocol session of a client.
package com.jetbrains.rdserver.protocol

class SerializationContext(private val session: ProtocolSession) {
  fun getSession(): ProtocolSession = session
}
