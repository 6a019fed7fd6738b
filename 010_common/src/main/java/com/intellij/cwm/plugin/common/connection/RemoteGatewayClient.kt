/*
 * Sends session events and queries to a gateway server over HTTP. Each method builds a request
 * object from the server URL in the settings and passes its endpoint, path, method, body, headers
 * and options to the inherited executeRequest, together with an ApiJson parser for the response
 * type. Session event methods require the settings to be SessionGatewaySettings, and token
 * exchange requires OneTimeTokenGatewaySettings. The connect and disconnect notifications log
 * failures rather than throw them. On an I/O failure they resend the event through a legacy
 * request that carries only the transport and client fields.
 */
package com.intellij.cwm.plugin.common.connection

import com.intellij.cwm.plugin.common.connection.requests.ClientConnectedRequest
import com.intellij.cwm.plugin.common.connection.requests.ClientDisconnectedRequest
import com.intellij.cwm.plugin.common.connection.requests.GatewayRequest
import com.intellij.cwm.plugin.common.connection.requests.LegacyClientConnectedRequest
import com.intellij.cwm.plugin.common.connection.requests.LegacyClientDisconnectedRequest
import com.intellij.cwm.plugin.common.connection.requests.OneTimeTokenRequest
import com.intellij.cwm.plugin.common.connection.requests.SessionEndedRequest
import com.intellij.cwm.plugin.common.connection.requests.SessionQueryRequest
import com.intellij.cwm.plugin.common.connection.requests.StatusQueryRequest
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.ApiJson
import com.jetbrains.codeWithMe.model.ClientConnectedEvent
import com.jetbrains.codeWithMe.model.ClientDisconnectedEvent
import com.jetbrains.codeWithMe.model.ClientIdentifier
import com.jetbrains.codeWithMe.model.ConnectionTransport
import com.jetbrains.codeWithMe.model.LegacyClientConnectedEvent
import com.jetbrains.codeWithMe.model.LegacyClientDisconnectedEvent
import com.jetbrains.codeWithMe.model.OneTimeTokenResponse
import com.jetbrains.codeWithMe.model.SessionEndedEvent
import com.jetbrains.codeWithMe.model.SessionQuery
import com.jetbrains.codeWithMe.model.SessionQueryResult
import com.jetbrains.codeWithMe.model.StatusQuery
import com.jetbrains.codeWithMe.model.StatusQueryResult
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

/**
 * The same settings object reaches the superclass and is also kept here, so the type checks below
 * can narrow it.
 */
internal class RemoteGatewayClient(private val config: GatewayConnectionSettings) : HttpApiClient(config), GatewayApi {
  /**
   * The URI is parsed again from the configured server URL on every call, so a change in the
   * settings shows up in the next request.
   */
  @Throws(URISyntaxException::class)
  override fun getUri(): URI = URI(config.getServerUrl())
  override fun onClientConnected(transport: ConnectionTransport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?) {
    // The check runs outside the try, so a wrong settings type reaches the caller as
    // IllegalArgumentException. Because config is a private val, require also smart-casts it,
    // which makes getSessionId and getToken available.
    require(config is SessionGatewaySettings) { "" }
    try {
      val uri = getUri()
      val sessionId = config.getSessionId()
      val token = config.getToken()
      // A null moniker or subject becomes a null identifier rather than a ClientIdentifier that
      // wraps null.
      val event = ClientConnectedEvent(sessionId, token, transport, connectionClientId, connectedClientMoniker?.let { ClientIdentifier(it) }, connectedUserSubject?.let { ClientIdentifier(it) })
      val request = ClientConnectedRequest(uri, event)
      try {
        val mapper = ApiJson.getMapper()
        // Only the parsed body (first) is read, and it is discarded here. A non-success response
        // ends up as an exception.
        executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, EmptyResponse::class.java) }, EmptyResponse::class, request.getRequestOptions()).first
      }
      catch (e: ErrorHttpResponseException) {
        if (e.responseCode == 404) {
          // This exception, and the rethrow below, are still inside the outer try, so they land in
          // one of the outer catch clauses instead of leaving the method.
          throw EndpointNotFoundException(e.presentableMessage, e)
        }
        throw e
      }
    }
    catch (e: IOException) {
      // On an I/O failure the event is sent again through the legacy request
      HttpApiClient.getLogger().info("", e)
      // The legacy event has no session id, token or client identifiers. An exception from this
      // resend propagates to the caller, because the Throwable clause below does not cover code in
      // a sibling catch block.
      val request = LegacyClientConnectedRequest(getUri(), LegacyClientConnectedEvent(transport, connectionClientId))
      val mapper = ApiJson.getMapper()
      executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, EmptyResponse::class.java) }, EmptyResponse::class, request.getRequestOptions())
    }
    catch (e: Throwable) {
      // Every other failure is only logged at warn level, including a URISyntaxException from
      // getUri, so the caller is not interrupted.
      HttpApiClient.getLogger().warn("", e)
    }
  }

  /**
   * The flow mirrors onClientConnected, with the connection duration and disconnect reason added
   * to the event.
   */
  override fun onClientDisconnected(transport: ConnectionTransport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String, disconnectedClientMoniker: String?, disconnectedUserSubject: String?) {
    require(config is SessionGatewaySettings) { "" }
    try {
      val uri = getUri()
      val sessionId = config.getSessionId()
      val token = config.getToken()
      val event = ClientDisconnectedEvent(sessionId, token, transport, connectionTimeMs, disconnectReason, connectionClientId, disconnectedClientMoniker?.let { ClientIdentifier(it) }, disconnectedUserSubject?.let { ClientIdentifier(it) })
      val request = ClientDisconnectedRequest(uri, event)
      try {
        val mapper = ApiJson.getMapper()
        executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, EmptyResponse::class.java) }, EmptyResponse::class, request.getRequestOptions()).first
      }
      catch (e: ErrorHttpResponseException) {
        if (e.responseCode == 404) {
          throw EndpointNotFoundException(e.presentableMessage, e)
        }
        throw e
      }
    }
    catch (e: IOException) {
      // On an I/O failure the event is sent again through the legacy request
      HttpApiClient.getLogger().info("", e)
      // The legacy disconnect event keeps the duration and reason but drops the session id, token
      // and identifiers. A failure here propagates to the caller.
      val request = LegacyClientDisconnectedRequest(getUri(), LegacyClientDisconnectedEvent(transport, connectionTimeMs, disconnectReason, connectionClientId))
      val mapper = ApiJson.getMapper()
      executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, EmptyResponse::class.java) }, EmptyResponse::class, request.getRequestOptions())
    }
    catch (e: Throwable) {
      // A non-I/O failure, including a 404 turned into EndpointNotFoundException when that type is
      // not an IOException, is logged and swallowed.
      HttpApiClient.getLogger().warn("", e)
    }


  }

  /**
   * No settings type is required, so any GatewayConnectionSettings can run this query. Errors are
   * not swallowed here.
   */
  override fun querySession(request: SessionQuery): SessionQueryResult {
    val requestParams = SessionQueryRequest(getUri(), request)
    try {
      val mapper = ApiJson.getMapper()
      return executeRequest(requestParams.getEndpoint().getBaseUrl(), requestParams.getPath(), requestParams.getMethod(), requestParams.getBody(), requestParams.getHeaders(), { body: String -> mapper.readValue(body, SessionQueryResult::class.java) }, SessionQueryResult::class, requestParams.getRequestOptions()).first
    }
    catch (e: ErrorHttpResponseException) {
      // A 404 means the server does not offer this endpoint. Callers can catch
      // EndpointNotFoundException apart from other HTTP errors, which are rethrown unchanged.
      if (e.responseCode == 404) {
        throw EndpointNotFoundException(e.presentableMessage, e)
      }
      throw e
    }
  }

  /**
   * This works the same way as querySession but sends a StatusQuery and parses a
   * StatusQueryResult.
   */
  override fun queryStatus(request: StatusQuery): StatusQueryResult {
    val requestParams = StatusQueryRequest(getUri(), request)
    try {
      val mapper = ApiJson.getMapper()
      return executeRequest(requestParams.getEndpoint().getBaseUrl(), requestParams.getPath(), requestParams.getMethod(), requestParams.getBody(), requestParams.getHeaders(), { body: String -> mapper.readValue(body, StatusQueryResult::class.java) }, StatusQueryResult::class, requestParams.getRequestOptions()).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw EndpointNotFoundException(e.presentableMessage, e)
      }
      throw e
    }
  }

  /**
   * Unlike the connect and disconnect notifications, this call has no legacy fallback and no
   * catch-all, so every failure reaches the caller.
   */
  override fun reportSessionEnded() {
    require(config is SessionGatewaySettings) { "" }
    // The session id and token come from the smart-cast settings at call time.
    val request = SessionEndedRequest(getUri(), SessionEndedEvent(config.getSessionId(), config.getToken()))
    try {
      val mapper = ApiJson.getMapper()
      executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, EmptyResponse::class.java) }, EmptyResponse::class, request.getRequestOptions()).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw EndpointNotFoundException(e.presentableMessage, e)
      }
      throw e
    }
  }

  /**
   * This is the only call that requires OneTimeTokenGatewaySettings. It has no 404 translation, so
   * an ErrorHttpResponseException reaches the caller as is.
   */
  override fun exchangeOneTimeToken(oneTimeToken: String): OneTimeTokenResponse {
    require(config is OneTimeTokenGatewaySettings) { "" }
    val request = OneTimeTokenRequest(getUri(), oneTimeToken)
    val mapper = ApiJson.getMapper()
    return executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, OneTimeTokenResponse::class.java) }, OneTimeTokenResponse::class, request.getRequestOptions()).first
  }

  /**
   * This is a generic form of the request-and-404 pattern above. The reified TResp supplies both
   * the Jackson target class and the KClass passed to executeRequest.
   */
  private inline fun <reified TResp : Any> execute( request: GatewayRequest): TResp {
    try {
      val mapper = ApiJson.getMapper()
      return executeRequest(request.getEndpoint().getBaseUrl(), request.getPath(), request.getMethod(), request.getBody(), request.getHeaders(), { body: String -> mapper.readValue(body, TResp::class.java) }, TResp::class, request.getRequestOptions()).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw EndpointNotFoundException(e.presentableMessage, e)
      }
      throw e
    }
  }
}
