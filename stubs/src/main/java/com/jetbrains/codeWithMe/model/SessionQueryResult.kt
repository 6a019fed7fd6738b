// Stand-in for the collaboration relay API's answer about one session: whether it runs and who is connected.
package com.jetbrains.codeWithMe.model

data class SessionQueryResult(val sessionId: String = "", val active: Boolean = false, val connectedClients: List<String> = emptyList())
