/*
 * Posts a legacy client-disconnected event as JSON to the relay's older, unversioned disconnected
 * path.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.LegacyClientDisconnectedEvent
import java.net.URI

class LegacyClientDisconnectedRequest(uri: URI, event: LegacyClientDisconnectedEvent) : GatewayRequest(uri, "/api/client/disconnected", event)
