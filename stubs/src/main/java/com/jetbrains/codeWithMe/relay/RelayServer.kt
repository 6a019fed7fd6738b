// Stand-in for the collaboration relay server: JSON over HTTP on loopback; it keeps the sessions it is told about
// (and the clients reported to them) and answers from them. Unknown paths and sessions answer 404.
package com.jetbrains.codeWithMe.relay

import com.jetbrains.codeWithMe.model.ApiJson
import com.jetbrains.codeWithMe.model.ClientConnectedEvent
import com.jetbrains.codeWithMe.model.ClientDisconnectedEvent
import com.jetbrains.codeWithMe.model.LegacyClientConnectedEvent
import com.jetbrains.codeWithMe.model.LegacyClientDisconnectedEvent
import com.jetbrains.codeWithMe.model.OneTimeTokenResponse
import com.jetbrains.codeWithMe.model.SessionEndedEvent
import com.jetbrains.codeWithMe.model.SessionQuery
import com.jetbrains.codeWithMe.model.SessionQueryResult
import com.jetbrains.codeWithMe.model.StatusQuery
import com.jetbrains.codeWithMe.model.StatusQueryResult
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class RelayServer(port: Int = Integer.getInteger("cwm.relay.port", 0)) : AutoCloseable {
  class Session(val token: String, val oneTimeToken: String?) {
    val clients: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var active = true
  }

  private class Status(val code: Int, message: String) : Exception(message)

  val sessions = ConcurrentHashMap<String, Session>()
  /** Clients reported through the older requests, which name no session. */
  val legacyClients: MutableSet<String> = ConcurrentHashMap.newKeySet()

  private val mapper = ApiJson.getMapper()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

  val url: String get() = "http://127.0.0.1:${server.address.port}"

  init {
    server.createContext("/") { exchange -> exchange.use { answer(it) } }
    server.start()
  }

  /** Tells the relay of a session the host opened. */
  fun registerSession(sessionId: String, token: String, oneTimeToken: String? = null) {
    sessions[sessionId] = Session(token, oneTimeToken)
  }

  private fun session(id: String, token: String): Session {
    val session = sessions[id] ?: throw Status(404, "no session $id")
    if (session.token != token) throw Status(403, "wrong token for session $id")
    return session
  }

  private inline fun <reified T> HttpExchange.body(): T = mapper.readValue(requestBody.readAllBytes(), T::class.java)

  private fun answer(exchange: HttpExchange) {
    val (code, reply) = try {
      if (exchange.requestMethod != "POST") throw Status(405, "POST only")
      200 to when (exchange.requestURI.path) {
        "/api/v2/client/connected" -> exchange.body<ClientConnectedEvent>().let { session(it.sessionId, it.token).clients.add(it.connectionClientId); emptyMap<String, String>() }
        "/api/v2/client/disconnected" -> exchange.body<ClientDisconnectedEvent>().let { session(it.sessionId, it.token).clients.remove(it.connectionClientId); emptyMap<String, String>() }
        "/api/client/connected" -> exchange.body<LegacyClientConnectedEvent>().let { legacyClients.add(it.connectionClientId); emptyMap<String, String>() }
        "/api/client/disconnected" -> exchange.body<LegacyClientDisconnectedEvent>().let { legacyClients.remove(it.connectionClientId); emptyMap<String, String>() }
        "/api/v2/session/ended" -> exchange.body<SessionEndedEvent>().let { session(it.sessionId, it.token).active = false; emptyMap<String, String>() }
        "/api/v2/session/query" -> exchange.body<SessionQuery>().let { q ->
          val s = sessions[q.sessionId] ?: throw Status(404, "no session ${q.sessionId}")
          SessionQueryResult(q.sessionId, s.active, s.clients.sorted())
        }
        "/api/v2/status" -> StatusQueryResult(exchange.body<StatusQuery>().sessionIds.associateWith { sessions[it]?.active == true })
        "/api/v2/token/exchange" -> exchange.body<Map<String, String>>()["oneTimeToken"].let { ott ->
          val (id, s) = sessions.entries.firstOrNull { ott != null && it.value.oneTimeToken == ott } ?: throw Status(404, "unknown one-time token")
          OneTimeTokenResponse(id, s.token)
        }
        else -> throw Status(404, "no endpoint ${exchange.requestURI.path}")
      }
    }
    catch (e: Status) { e.code to mapOf("error" to e.message) }
    catch (e: Exception) { 400 to mapOf("error" to e.toString()) }
    val bytes = mapper.writeValueAsBytes(reply)
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  override fun close() = server.stop(0)
}
