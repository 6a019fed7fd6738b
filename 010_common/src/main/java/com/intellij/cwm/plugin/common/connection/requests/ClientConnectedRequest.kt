/*
 * Posts a client-connected event as JSON to the relay's v2 connected path.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.ClientConnectedEvent
import java.net.URI

class ClientConnectedRequest(uri: URI, event: ClientConnectedEvent) : GatewayRequest(uri, "/api/v2/client/connected", event)
