// Stand-in for the collaboration relay API's event: a client joined a session.
package com.jetbrains.codeWithMe.model

data class ClientConnectedEvent(
  val sessionId: String = "", val token: String = "", val transport: ConnectionTransport = ConnectionTransport.RELAY,
  val connectionClientId: String = "", val connectedClientMoniker: ClientIdentifier? = null, val connectedUserSubject: ClientIdentifier? = null)
