package com.intellij.cwm.plugin.common.connection

/** The relay settings of one shared session: its id and the token that proves the host owns it. */
class SessionGatewaySettings(serverUrl: String, private val sessionId: String, private val token: String) : GatewayConnectionSettings(serverUrl) {
  /**
   * The session id and token are fixed for the life of these settings.
   */
  fun getSessionId(): String = sessionId
  fun getToken(): String = token
}
