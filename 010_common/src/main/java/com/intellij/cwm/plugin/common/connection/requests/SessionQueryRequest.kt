/*
 * Posts a session query as JSON, asking the relay about one session.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.SessionQuery
import java.net.URI

class SessionQueryRequest(uri: URI, event: SessionQuery) : GatewayRequest(uri, "/api/v2/session/query", event)
