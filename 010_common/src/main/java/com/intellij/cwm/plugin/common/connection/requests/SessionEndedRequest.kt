/*
 * Posts a session-ended event as JSON to the relay's v2 session path.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.SessionEndedEvent
import java.net.URI

class SessionEndedRequest(uri: URI, event: SessionEndedEvent) : GatewayRequest(uri, "/api/v2/session/ended", event)
