/*
 * Posts a legacy client-connected event as JSON to the relay's older, unversioned connected path.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.LegacyClientConnectedEvent
import java.net.URI

class LegacyClientConnectedRequest(uri: URI, event: LegacyClientConnectedEvent) : GatewayRequest(uri, "/api/client/connected", event)
