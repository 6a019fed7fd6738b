/*
 * Declares the calls between the host and clients and the relay server: connect and disconnect
 * reports, session and status queries, the session-end report and a one-time token exchange.
 * create builds the implementation, a RemoteGatewayClient, over the given settings.
 */
package com.intellij.cwm.plugin.common.connection

import com.jetbrains.codeWithMe.model.ConnectionTransport
import com.jetbrains.codeWithMe.model.OneTimeTokenResponse
import com.jetbrains.codeWithMe.model.SessionQuery
import com.jetbrains.codeWithMe.model.SessionQueryResult
import com.jetbrains.codeWithMe.model.StatusQuery
import com.jetbrains.codeWithMe.model.StatusQueryResult

/** What the host and clients tell and ask the relay server. */
interface GatewayApi {
  fun onClientConnected(transport: ConnectionTransport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)
  /**
   * Also reports how long the connection lasted, in milliseconds, and why it ended.
   */
  fun onClientDisconnected(transport: ConnectionTransport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String, disconnectedClientMoniker: String?, disconnectedUserSubject: String?)
  fun querySession(request: SessionQuery): SessionQueryResult
  fun queryStatus(request: StatusQuery): StatusQueryResult
  fun reportSessionEnded()
  /**
   * Trades a one-time token for the relay's response.
   */
  fun exchangeOneTimeToken(oneTimeToken: String): OneTimeTokenResponse

  companion object {
    /** The client of the relay that [config] names. */
    fun create(config: GatewayConnectionSettings): GatewayApi = RemoteGatewayClient(config)
  }
}
