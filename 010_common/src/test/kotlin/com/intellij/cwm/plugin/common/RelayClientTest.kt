/*
 * Runs the gateway client against an in-process relay that holds one session, s1, with host token
 * t1 and one-time token ott. One test walks through the host's reports and queries. The other
 * checks the 404 mapping and the legacy fallback for client reports.
 */
package com.intellij.cwm.plugin.common

import com.intellij.cwm.plugin.common.connection.EndpointNotFoundException
import com.intellij.cwm.plugin.common.connection.GatewayApi
import com.intellij.cwm.plugin.common.connection.OneTimeTokenGatewaySettings
import com.intellij.cwm.plugin.common.connection.SessionGatewaySettings
import com.jetbrains.codeWithMe.model.ConnectionTransport
import com.jetbrains.codeWithMe.model.SessionQuery
import com.jetbrains.codeWithMe.model.StatusQuery
import com.jetbrains.codeWithMe.relay.RelayServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RelayClientTest {
  private val relay = RelayServer().apply { registerSession("s1", "t1", "ott") }
  private val api = GatewayApi.create(SessionGatewaySettings(relay.url, "s1", "t1"))

  @AfterEach
  fun stop() = relay.close()

  @Test
  fun `the host reports clients and the session's end, and asks the relay about them`() {
    api.onClientConnected(ConnectionTransport.RELAY, "g1", null, null)
    api.onClientConnected(ConnectionTransport.DIRECT, "g2", "m", "s")
    // Disconnecting g1 leaves g2 as the only connected client, which is what the session query
    // then returns.
    api.onClientDisconnected(ConnectionTransport.RELAY, 10, "bye", "g1", null, null)
    assertEquals(listOf("g2"), api.querySession(SessionQuery("s1")).connectedClients)
    api.reportSessionEnded()
    // After the end report, s1 is inactive, and x, an id the relay never knew, is reported
    // inactive too.
    assertEquals(mapOf("s1" to false, "x" to false), api.queryStatus(StatusQuery(listOf("s1", "x"))).active)
    assertEquals("t1", GatewayApi.create(OneTimeTokenGatewaySettings(relay.url)).exchangeOneTimeToken("ott").token)
  }

  @Test
  fun `404 is EndpointNotFoundException, and a client report that fails falls back to the legacy request`() {
    assertThrows<EndpointNotFoundException> { api.querySession(SessionQuery("unknown")) }
    // The relay does not know this session, so the v2 report fails and the client falls back to
    // the legacy request.
    GatewayApi.create(SessionGatewaySettings(relay.url, "unknown", "t")).onClientConnected(ConnectionTransport.RELAY, "g3", null, null)
    assertEquals(setOf("g3"), relay.legacyClients)
  }
}
