/*
 * Posts a client-disconnected event as JSON to the relay's v2 client-disconnected path.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.ClientDisconnectedEvent
import java.net.URI

class ClientDisconnectedRequest(uri: URI, event: ClientDisconnectedEvent) : GatewayRequest(uri, "/api/v2/client/disconnected", event)
