// Stand-in for the collaboration relay API's older event of a client joining, without session or token.
package com.jetbrains.codeWithMe.model

data class LegacyClientConnectedEvent(val transport: ConnectionTransport = ConnectionTransport.RELAY, val connectionClientId: String = "")
