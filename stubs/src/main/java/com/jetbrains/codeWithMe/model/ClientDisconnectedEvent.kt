// Stand-in for the collaboration relay API's event: a client left a session.
package com.jetbrains.codeWithMe.model

data class ClientDisconnectedEvent(
  val sessionId: String = "", val token: String = "", val transport: ConnectionTransport = ConnectionTransport.RELAY,
  val connectionTimeMs: Long = 0, val disconnectReason: String = "", val connectionClientId: String = "",
  val disconnectedClientMoniker: ClientIdentifier? = null, val disconnectedUserSubject: ClientIdentifier? = null)
