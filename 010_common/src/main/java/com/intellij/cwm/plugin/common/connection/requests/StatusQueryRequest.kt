/*
 * Posts a status query as JSON to the relay's v2 status path.
 */
package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.StatusQuery
import java.net.URI

class StatusQueryRequest(uri: URI, event: StatusQuery) : GatewayRequest(uri, "/api/v2/status", event)
