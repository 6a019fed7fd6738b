// Stand-in for the collaboration relay API's older event of a client leaving, without session or token.
package com.jetbrains.codeWithMe.model

data class LegacyClientDisconnectedEvent(
  val transport: ConnectionTransport = ConnectionTransport.RELAY, val connectionTimeMs: Long = 0,
  val disconnectReason: String = "", val connectionClientId: String = "")
